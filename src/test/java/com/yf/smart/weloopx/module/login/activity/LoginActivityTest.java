/*
 * Drives the login screen end to end against the test server. Accounts are registered on the
 * server, then the form is filled and submitted through LoginTestSupport. Success is judged by the
 * next started activity and by UserManager's state; failures are judged by the latest toast or the
 * ConfirmFragment dialog. Server answers arrive asynchronously, so the tests poll with waitFor
 * instead of asserting right after a submit.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.login.fragment.LoginFormFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.openLogin;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.step;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.submitLoginForm;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in on the login screen, reached from the launcher, with an account and password,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInServerTest {

    @Test
    public void signsInWithPhoneAndPasswordAndOpensTheMainTabs() throws Exception {
        // The account must exist on the server before the form is sent, or the server answers with
        // its not-registered message instead.
        ServerTestSupport.register(server, "13911110001", "secret123");
        LoginActivity login = openLogin();
        submitLoginForm(login, "13911110001", "secret123");

        // A null result means no screen was started, which the next assertion reports.
        Intent next = AppTestSupport.waitForNextActivity(login);
        assertNotNull("a screen opens after signing in", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity must receive LOGIN_SUCCESS set to true; the false default makes a missing
        // extra fail.
        assertTrue(next.getBooleanExtra("LOGIN_SUCCESS", false));
        assertFalse("the account's token is kept", UserManager.getInstance().isLoggedOut());
        assertEquals("13911110001", UserManager.getInstance().getUserReader().getMobile());
    }

    /**
     * A wrong password, then a phone number that is not registered: each gets the server's message
     * and the screen stays.
     */
    @Test
    public void wrongPasswordOrUnknownNumberShowsTheServersMessageAndStays() throws Exception {
        ServerTestSupport.register(server, "13911110002", "secret123");
        LoginActivity login = openLogin();
        submitLoginForm(login, "13911110002", "wrong123");
        // Each submit waits for its own toast before the next one is sent, so the second message
        // cannot be confused with the first. The texts come from the server, not from app strings.
        waitForToast("Wrong account or password");
        submitLoginForm(login, "13911110009", "secret123");
        waitForToast("This phone number is not registered");

        // Neither failed attempt may start a screen or leave the user signed in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue("still signed out", UserManager.getInstance().isLoggedOut());
    }

    /**
     * Polls until the latest toast equals the text. Only the most recent toast is compared, so an
     * earlier toast with the same text does not satisfy a later wait.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The form's own checks come before any request: an empty account gets a message, a password
     * outside 6 to 11 characters a dialog.
     */
    @Test
    public void emptyAccountOrShortPasswordIsRefusedBeforeAsking() throws Exception {
        LoginActivity login = openLogin();
        // An empty account is refused with the account_empty toast, before any request is made.
        submitLoginForm(login, "", "secret123");
        assertEquals(login.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());

        // Five characters is one below the 6-character minimum, so this trips the password rule
        // rather than the account rule.
        submitLoginForm(login, "13911110003", "12345");
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("ConfirmFragment");
        assertNotNull("the password rule is shown in a dialog", dialog);
        assertEquals(login.getString(R.string.pwd_not_enough), dialog.getArguments().getString("message"));

        // a request would have brought the server's answer: a message, or the main screen
        Thread.sleep(500);
        // Runs the queued main-thread work so a late server answer would have surfaced. The latest
        // toast still being account_empty shows that no request was answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The form step is still the one shown.
        assertTrue(step(login) instanceof LoginFormFragment);
    }
}
