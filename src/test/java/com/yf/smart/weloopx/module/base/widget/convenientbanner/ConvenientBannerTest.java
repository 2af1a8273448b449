package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvenientBannerTest {

    /**
     * Runs the main looper's tasks due within the next millis, moving the clock by that much.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The page on screen: the pager's smooth scroll is run to its end frame by frame (as drawing
     * would), then the child under the pager's scroll position is the one shown.
     */
    private static View shownPage(ConvenientBanner banner) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // 100 frames of 16 ms give the smooth scroll up to 1.6 s of clock to reach its end.
        for (int i = 0; i < 100; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page's left edge equals the scroll offset. A pager stopped between pages
            // matches no child, and the error names the offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /**
     * As the sport tab sets it up: the banner turns a page every 3.5 s, comes round to the first
     * page after the last, and a click on a page reports that banner's position.
     */
    @Test
    public void bannerTurnsRoundAndReportsTheClickedBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner banner = new ConvenientBanner(activity);
        activity.setContentView(banner);
        // The list is handed over empty and filled in place later, so the banner must see the same
        // list once notified.
        List<BannerEntity> banners = new ArrayList<BannerEntity>();
        banner.setPages(new BannerHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        }, banners).setPageIndicator(new int[]{R.drawable.shape_indicator_normal, R.drawable.shape_indicator_focus});
        // Turning starts before there are any pages.
        banner.startTurning(3500L);
        final List<Integer> clicks = new ArrayList<Integer>();
        banner.setOnItemClickListener(new BannerPageListener() {
            @Override
            public void onItemClick(int position) {
                clicks.add(position);
            }
        });
        // the list arrives later and is filled in place
        for (int i = 0; i < 3; i++) {
            banners.add(new BannerEntity());
        }
        banner.notifyDataSetChanged();
        // 100 ms is far short of one 3.5 s turn, so the first page is still shown.
        idleFor(100);
        assertEquals(0, banner.getCurrentItem());

        idleFor(3500);
        assertEquals(1, banner.getCurrentItem());
        // 7000 ms is two turns: page 1 to 2, then past the last of three pages back round to 0.
        idleFor(7000);
        assertEquals(0, banner.getCurrentItem());
        idleFor(3500);
        assertEquals(1, banner.getCurrentItem());

        shownPage(banner).performClick();
        assertEquals(1, clicks.size());
        // The click reports the banner's position among the three, here 1.
        assertEquals(1, (int) clicks.get(0));
    }
}
