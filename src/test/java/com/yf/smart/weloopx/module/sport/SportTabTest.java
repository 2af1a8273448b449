package com.yf.smart.weloopx.module.sport;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.ConvenientBanner;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.request.UriRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sport tab of the main screen: the banners over it and one card per sport with the totals of
 * all its records on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SportTabTest {

    /**
     * Static so that both tests run against the one server started in startServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // the banners come from an outside host that the server stand-in answers for
        System.setProperty(UriRequest.PROPERTY_REDIRECT, server.outsideHostsRedirect());
    }

    @AfterClass
    public static void stopServer() {
        // System properties are JVM-wide, so clearing it here keeps later test classes from
        // redirecting outside hosts to this stopped server.
        System.clearProperty(UriRequest.PROPERTY_REDIRECT);
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until a banner page shows a picture of that width. */
    private static void waitForPicture(ConvenientBanner banner, final int width) throws Exception {
        // The banner's first child holds the pages and is cast to a ViewPager in the test; every
        // page is scanned because any one of them may hold the picture.
        final ViewGroup pages = (ViewGroup) banner.getChildAt(0);
        SportRecords.waitFor(() -> {
            boolean shown = false;
            for (int i = 0; i < pages.getChildCount(); i++) {
                Drawable picture = ((ImageView) pages.getChildAt(i)).getDrawable();
                // |= keeps the result true once any page matches, so a later page without the
                // picture cannot reset it.
                shown |= picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == width;
            }
            return shown;
        });
    }

    @Test
    public void tabShowsTheServersBannerAndTheTotalsOfEachSport() throws Exception {
        // Each banner is a png and a txt with the same base name; the test expects the txt's text
        // as the link the banner opens.
        File banners = new File(server.getFilesDir(), "banners");
        banners.mkdirs();
        // 90 pixels wide so that waitForPicture can tell it from the built-in picture, which the
        // other test expects at 64.
        BufferedImage picture = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(picture, "png", new File(banners, "spring_run.png"));
        Files.write(new File(banners, "spring_run.txt").toPath(),
                "https://events.example/spring-run".getBytes(StandardCharsets.UTF_8));
        // The finally removes both files because the server's directory is shared, and the other
        // test expects no server banners.
        try {
            // Each test logs in a different phone number so the accounts do not share records on
            // the shared server.
            SportRecords.logIn(server, "13900004001");
            // Two mode-4 runs (5000 m + 10000 m, 1800 s + 3600 s), one mode-9 ride and one mode-10
            // swim, so three cards are expected.
            SportRecords.upload(
                    SportRecords.activity("00000000000000000000000000000b01", 4, 1700000000L, 1800, 5000, 350000),
                    SportRecords.activity("00000000000000000000000000000b02", 4, 1700100000L, 3600, 10000, 700000),
                    SportRecords.activity("00000000000000000000000000000b03", 9, 1700200000L, 3600, 20000, 500000),
                    SportRecords.activity("00000000000000000000000000000b04", 10, 1700300000L, 1800, 1250, 300000));

            SportFragment tab = SportRecords.openSportTab();
            RecyclerView cards = (RecyclerView) tab.getView().findViewById(R.id.vgSportStatistic);
            SportRecords.waitForRows(cards, 3);
            View running = SportRecords.row(cards, 0, 1600);
            assertEquals("15.0 km", text(running, R.id.tvMainValue));
            // "2" counts the two runs; their pace is 5400 s / 15 km = 360 s per km = 6'00".
            assertEquals("2", text(running, R.id.tvSecValue));
            // 5400 s over 15 km
            assertEquals("6'00\"", text(running, R.id.tvThirdValue));
            View riding = SportRecords.row(cards, 1, 1600);
            assertEquals("20.0 km", text(riding, R.id.tvMainValue));
            // 20000 m in 3600 s is 20 km per hour.
            assertEquals("20.0km/h", text(riding, R.id.tvThirdValue));
            // 1800 s over 1250 m
            View swimming = SportRecords.row(cards, 2, 1600);
            assertEquals("1250 m", text(swimming, R.id.tvMainValue));
            // 1800 s / 12.5 hundreds of metres = 144 s = 2'24" per 100 m.
            assertEquals("2'24\"/100m", text(swimming, R.id.tvThirdValue));

            // the server's one banner in place of the two built-in ones; tapping it opens its link
            ConvenientBanner banner = (ConvenientBanner) tab.getView().findViewById(R.id.cbBanner);
            waitForPicture(banner, 90);
            assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
            ViewGroup pages = (ViewGroup) banner.getChildAt(0);
            pages.getChildAt(0).performClick();
            // openSportTab cleared the activities started earlier, so the next started one comes
            // from this click.
            Intent link = shadowOf(tab.getActivity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://events.example/spring-run", link.getDataString());
        } finally {
            new File(banners, "spring_run.png").delete();
            new File(banners, "spring_run.txt").delete();
        }
    }

    @Test
    public void newAccountKeepsTheBuiltInBannersAndAnEmptyRunningCard() throws Exception {
        SportRecords.logIn(server, "13900004002");
        SportFragment tab = SportRecords.openSportTab();

        // no banners on the server: the two built-in pages stay, with their picture
        ConvenientBanner banner = (ConvenientBanner) tab.getView().findViewById(R.id.cbBanner);
        waitForPicture(banner, 64);
        // one dot per page under them
        assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount());

        // no records: one running card with dashes
        RecyclerView cards = (RecyclerView) tab.getView().findViewById(R.id.vgSportStatistic);
        // Even with no records the list holds one card, for running.
        assertEquals(1, cards.getAdapter().getItemCount());
        View running = SportRecords.row(cards, 0, 1600);
        assertEquals("- km", text(running, R.id.tvMainValue));
        assertEquals("-", text(running, R.id.tvSecValue));
        assertEquals("-'--\"", text(running, R.id.tvThirdValue));
    }
}
