package com.yf.smart.weloopx.app.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yf.smart.weloopx.module.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app boots from the launcher screen and follows the screens it opens, printing
 * each one and saving a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void splashWithoutAccountOpensLogin() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ScreenPrinter.print(splash, SCREENS);

        Intent next = waitForNextActivity(splash);
        assertNotNull("the splash opens a screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ScreenPrinter.print(login, SCREENS);
    }

    /**
     * The splash decides on a background task (at least 500 ms); the main looper is run until it
     * has opened the next screen.
     */
    static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
