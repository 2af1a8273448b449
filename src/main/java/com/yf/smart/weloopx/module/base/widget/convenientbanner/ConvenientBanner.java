/*
 * Lays a ViewPager over a row of indicator dots at the bottom center and feeds it through
 * LoopAdapter, which repeats the data LOOP_ROUNDS times when there are two or more entries so the
 * pager can keep turning either way. toRealPosition maps any pager position back to a data index,
 * and pages, dots and click callbacks all use that index. Automatic turning is a delayed Runnable
 * posted on this view that reposts itself while turning is set. canTurn records that turning was
 * ever started, so a touch release can resume it.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：页面循环翻动（最后一页之后又是第一页），可定时自动翻页，底部的圆点指示当前页，点击页面回调其位置。
 * 用户按住时暂停自动翻页。
 */
public class ConvenientBanner extends RelativeLayout {

    /**
     * With more than one page the pager holds this many rounds of the data, starting in the
     * middle, so it can be turned either way for a long time.
     */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> indicatorViews = new ArrayList<>();

    private BannerHolderCreator<? extends BannerViewHolder> holderCreator;
    private List<BannerEntity> data = new ArrayList<>();
    private int[] indicatorIds;
    private BannerPageListener onItemClickListener;

    /**
     * True while the turn task should keep posting itself; a touch down clears it through
     * stopTurning.
     */
    private boolean turning;
    /**
     * Set by startTurning and never cleared, so a touch release restarts turning even after an
     * explicit stopTurning.
     */
    private boolean canTurn;
    /**
     * Delay in milliseconds before the first turn and between turns.
     */
    private long turningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Turns only with two or more entries; with one entry the page stays put, but the task
            // still reschedules while turning is set.
            if (turning && getRealCount() > 1) {
                // Steps one pager position forward; with 3 entries the pager starts at 1500 of
                // 3000 positions, so about 1500 forward turns fit before the end.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            if (turning) {
                // Reposts even when this run did not turn, so turning begins on its own once the
                // data grows past one entry.
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new LoopAdapter());
        // Each page change, by swipe, by the task or by a jump, redraws the dots.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        // Added first so the indicator, added after it, draws on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicatorLayout, params);
    }

    /**
     * Binds the pages to data itself: after changing that list call notifyDataSetChanged.
     */
    public ConvenientBanner setPages(BannerHolderCreator<? extends BannerViewHolder> holderCreator, List<BannerEntity> data) {
        this.holderCreator = holderCreator;
        // A null list counts as empty in getRealCount, giving no pages and no dots.
        this.data = data;
        notifyDataSetChanged();
        return this;
    }

    /**
     * @param ids the dot drawable of an unselected page and of the selected one
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        rebuildIndicator();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(BannerPageListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /**
     * Turns to the next page every turningTime milliseconds.
     */
    public ConvenientBanner startTurning(long turningTime) {
        // Drops any pending turn first, so repeated calls never leave two chains of the task
        // running.
        removeCallbacks(turnTask);
        this.turningTime = turningTime;
        canTurn = true;
        turning = true;
        // The first turn comes only after one full delay.
        postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        // canTurn stays set, so the next touch release calls startTurning again with the same
        // delay.
        removeCallbacks(turnTask);
    }

    public void notifyDataSetChanged() {
        viewPager.getAdapter().notifyDataSetChanged();
        // Jumps without animation to the first entry of the middle round, e.g. 4 entries give
        // position 4 * 500 = 2000, which toRealPosition maps to index 0; one entry or none uses
        // position 0.
        viewPager.setCurrentItem(getRealCount() > 1 ? getRealCount() * (LOOP_ROUNDS / 2) : 0, false);
        // Rebuilt after the jump so the dots match the new count and mark index 0.
        rebuildIndicator();
    }

    /**
     * The position in the data of the page shown.
     */
    public int getCurrentItem() {
        return toRealPosition(viewPager.getCurrentItem());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Holding the banner pauses the turning; letting go resumes it.
            if (turning) {
                stopTurning();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (canTurn && !turning) {
                startTurning(turningTime);
            }
        }
        // The event is always passed on, so the pager still scrolls and pages still get clicks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms the task that detaching removed, with a full delay; removing first keeps only
        // one copy pending.
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the pending turn but leaves turning set, which onAttachedToWindow uses
        // to restart it.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private int getRealCount() {
        return data == null ? 0 : data.size();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        // Position modulo the count, e.g. position 2001 with 4 entries is index 1; a count of zero
        // returns 0 instead of dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    private void rebuildIndicator() {
        indicatorLayout.removeAllViews();
        indicatorViews.clear();
        // No dots without the drawables or with fewer than two entries, matching the pager, which
        // only loops from two entries on.
        if (indicatorIds == null || getRealCount() < 2) {
            return;
        }
        for (int i = 0; i < getRealCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(4), 0, dp(4), 0);
            indicatorLayout.addView(dot);
            indicatorViews.add(dot);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorIds == null) {
            return;
        }
        // current is a data index, so it lines up with dot i.
        int current = getCurrentItem();
        for (int i = 0; i < indicatorViews.size(); i++) {
            // Reads ids[0] and ids[1], so the array needs at least two entries.
            indicatorViews.get(i).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private int dp(int value) {
        // The cast truncates the converted pixel value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getRealCount();
            // Two or more entries give count * 1000 positions, e.g. 5 entries give 5000; a single
            // entry gives one page with nothing to swipe to.
            return count > 1 ? count * LOOP_ROUNDS : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after the data changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each pager position gets its own holder and view, so the same entry in different
            // rounds never shares a view.
            final int realPosition = toRealPosition(position);
            BannerViewHolder holder = holderCreator.createHolder();
            View view = holder.createView(container.getContext());
            holder.updateUI(container.getContext(), realPosition, data.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Reports the data index captured when the page was built, not the pager
                        // position.
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            // The view itself is the key object, matched in isViewFromObject and removed in
            // destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
