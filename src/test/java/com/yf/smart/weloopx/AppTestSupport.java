package com.yf.smart.weloopx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.params.LoginRequest;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests that need the running app: start the server stand-in and point the app at it, register
 * and log in an account the way the login screen does, open the launcher screen and follow the
 * screens the app opens, up to the main screen.
 */
public final class AppTestSupport {

    /** The main screen with the four tabs. */
    public static final String MAIN_ACTIVITY = "com.yf.smart.weloopx.app.entry.MainActivity";

    private AppTestSupport() {
    }

    /**
     * Starts the server stand-in. Call it from @BeforeClass (the application reads the address when
     * it is created) or from @Before (the running app is pointed at it here too).
     */
    public static StandInServer startServer() throws Exception {
        StandInServer server = ServerTestSupport.startServer();
        // The application reads AppConfig when it is created; ApiUrls is set too, so an app that
        // is already running also calls this server.
        AppConfig.getInstance().setBaseUrl(server.getBaseUrl());
        ApiUrls.getInstance().setBaseUrl(server.getBaseUrl());
        return server;
    }

    /**
     * Registers the phone number on the server stand-in, then logs in with it as the login screen
     * does; afterwards the app holds the account's token.
     */
    public static void registerAndLogIn(StandInServer server, String phone, String password) throws Exception {
        ServerTestSupport.register(server, phone, password);
        logIn(phone, password);
    }

    /**
     * Logs in as the login screen does (account and password, login type 1).
     */
    public static void logIn(String phone, String password) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setMobile(phone);
        request.setPassword(password);
        request.setLoginType(1);
        // The callback may run on another thread; the AtomicReference makes the result visible to
        // the waiting test.
        final AtomicReference<String> result = new AtomicReference<>();
        AccountManager.getInstance().loginByAccount(request, new CompletionCallback() {
            @Override
            public void onComplete() {
                result.set("ok");
            }

            @Override
            public void onResult(int code, String message) {
                // A refusal keeps its code and message, so a failed login shows both in the
                // assertion text.
                result.set(code + " " + message);
            }
        });
        assertEquals("login of " + phone, "ok", ServerTestSupport.await(result));
        // The login only counts once the app keeps a token for the account.
        assertFalse(UserManager.getInstance().isLoggedOut());
    }

    /**
     * Opens the screen that the launcher opens (the manifest's MAIN/LAUNCHER activity).
     */
    public static Activity startFromLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest has no MAIN/LAUNCHER activity.
        assertNotNull("the manifest has a launcher activity", launch);
        return open(launch);
    }

    /**
     * Opens (creates, starts, resumes and shows) the activity that the intent names.
     */
    public static Activity open(Intent intent) throws Exception {
        // Only intents that name a component work here; one without a component fails with a
        // NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the activity visible, as the
        // javadoc says.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the activity starts another screen, checks that it is the expected one and opens
     * it.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        return expected.cast(follow(from, expected.getName()));
    }

    /**
     * As {@link #follow(Activity, Class)}, for a screen named by its class name.
     */
    public static Activity follow(Activity from, String expectedClassName) throws Exception {
        Intent next = waitForNextActivity(from);
        assertNotNull(from.getClass().getSimpleName() + " opens a screen", next);
        assertEquals(expectedClassName, next.getComponent().getClassName());
        return open(next);
    }

    /**
     * Registers and logs in the account on the server stand-in, then starts the app from the
     * launcher and follows the splash screen (token check, ad flow) to the main screen
     * (app.entry.MainActivity, with its four tabs).
     */
    public static Activity reachMain(StandInServer server, String phone, String password) throws Exception {
        registerAndLogIn(server, phone, password);
        return follow(startFromLauncher(), MAIN_ACTIVITY);
    }

    /**
     * Runs the main looper until the activity has started another one, for up to ten seconds.
     *
     * @return the started activity's intent, or null
     */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        // Polls by wall clock because network answers arrive on other threads and post to the main
        // looper later; idle() only runs what is queued now.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the queue, so a second call gives the
            // next started screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // Null lets follow() fail with a message that names the screen that opened nothing.
        return null;
    }
}
