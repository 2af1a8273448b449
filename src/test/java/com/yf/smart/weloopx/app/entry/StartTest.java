package com.yf.smart.weloopx.app.entry;

import android.app.Activity;
import android.view.View;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao2.NeoAdDBUtil;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the app boots from the launcher screen with the server stand-in and follows the
 * screens it opens, printing each one (activity and visible texts) and saving a PNG of it under
 * target/screens (or -Dscreens.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends StandInServerTest {

    /**
     * A relative path resolves against the working directory of the test run.
     */
    private static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void withoutAccountTheSplashOpensLogin() throws Exception {
        UserManager.getInstance().clearUser(); // the singleton outlives the test before
        Activity splash = AppTestSupport.startFromLauncher();
        assertTrue(splash instanceof SplashScreenActivity);
        ScreenPrinter.print(splash, SCREENS);

        LoginActivity login = AppTestSupport.follow(splash, LoginActivity.class);
        // The splash finishes itself once it opens the login screen.
        assertTrue(splash.isFinishing());
        ScreenPrinter.print(login, SCREENS);
    }

    @Test
    public void withLoggedInAccountTheSplashOpensTheMainTabs() throws Exception {
        // The server lives for the whole class and keeps its accounts, so each test registers its
        // own phone number.
        AppTestSupport.registerAndLogIn(server, "13900000001", "secret123");
        Activity splash = AppTestSupport.startFromLauncher();
        ScreenPrinter.print(splash, SCREENS);

        MainActivity main = AppTestSupport.follow(splash, MainActivity.class);
        // Set only when the ad flow has finished.
        assertTrue(main.getIntent().getBooleanExtra("LOGIN_SUCCESS", false));
        ScreenPrinter.print(main, SCREENS);
        // The labels come in view-tree order, which is the tab order.
        assertEquals("[Daily, Sport, Device, Me]", ScreenPrinter.visibleTexts(main.findViewById(R.id.tabLayout)).toString());
    }

    /**
     * The ad set on the server comes in the app's config file; the splash downloads its picture
     * and shows it, and skipping it opens the main screen and counts the skip, so the ad is shown
     * at most three times.
     */
    @Test
    public void theServersAdIsShownAndSkippingItOpensMain() throws Exception {
        AppTestSupport.registerAndLogIn(server, "13900000002", "secret123");
        File image = new File(server.getFilesDir(), "ads/ad.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The ad names the file by its path under the server's files directory, which is where the
        // image was written.
        server.setAd("ads/ad.png", "http://localhost/ad");

        Activity splash = AppTestSupport.startFromLauncher();
        View adView = splash.findViewById(R.id.rlAd);
        // The picture downloads off the main thread, so the looper is run until the ad view shows,
        // for up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (adView.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, adView.getVisibility());
        // While the ad shows, the version text is hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.tv_version).getVisibility());
        ScreenPrinter.print(splash, SCREENS);

        splash.findViewById(R.id.tvSkip).performClick();
        AppTestSupport.follow(splash, MainActivity.class);
        // The ad store is kept per user, so it is opened with the logged-in user's id.
        NeoAdDBUtil store = new NeoAdDBUtil(RuntimeEnvironment.getApplication(), UserManager.getInstance().getUserId());
        // One skip counts once; the class comment says the ad stops after three.
        assertEquals(1, store.queryLatest().getJumpTimes());
    }
}
