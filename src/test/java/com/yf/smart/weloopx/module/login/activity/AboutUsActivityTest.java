package com.yf.smart.weloopx.module.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.module.device.activity.MsgDetailActivity;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * About us, opened from the Me tab: the app's name and version, the privacy policy, a page of the
 * app's assets, opened through an intent, and the check for a newer app.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends StandInServerTest {

    @Test
    public void showsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        // The tab selected next is index 3; getTabAt counts from zero, so that is the fourth tab.
        final MainActivity main = (MainActivity) AppTestSupport.reachMain(server, "13911119001", "secret123");
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // The Me tab's views exist only after the selection has run on the main looper, so
        // vAboutUs is polled for rather than looked up once.
        waitFor("the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.vAboutUs) != null;
            }
        });
        tap(main.getWindow().getDecorView(), R.id.vAboutUs);
        AboutUsActivity about = AppTestSupport.follow(main, AboutUsActivity.class);

        // The expected label joins the app name, a literal V and the installed versionName: a name
        // "App" with versionName "1.0" must read "AppV1.0".
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name) + "V" + versionName,
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(about.getString(R.string.title_about),
                ((TextView) about.findViewById(R.id.tvTitle)).getText().toString());

        tap(about.getWindow().getDecorView(), R.id.txt_about_us);
        // getNextStartedActivity hands back the intent the tap started, or null if the tap started
        // nothing.
        Intent link = shadowOf(about).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(MsgDetailActivity.class.getName(), link.getComponent().getClassName());
        // The URL points into the assets folder; the open below throws if that file is not
        // packaged, failing the test.
        assertEquals("file:///android_asset/www/chery_privacy_clause.html", link.getStringExtra("URL"));
        assertEquals(about.getString(R.string.policy), link.getStringExtra("title"));
        // the page is in the app's assets
        about.getAssets().open("www/chery_privacy_clause.html").close();
    }

    /**
     * Without a watch, a newer app on the server is offered when the main screen starts, and again
     * by "Check for updates" in About us.
     */
    @Test
    public void newerAppIsOfferedAtStartAndByCheckForUpdatesWithoutAWatch() throws Exception {
        // Writing 99.0 here puts a newer app on the server than the installed one, which the test
        // then expects to be offered.
        File latest = new File(server.getFilesDir(), "app-version.txt");
        Files.write(latest.toPath(), "99.0".getBytes(StandardCharsets.UTF_8));
        // The finally block deletes the file even when an assertion fails, so it does not outlive
        // this test.
        try {
            PersonalTestSupport.logInWithDetails(server, "13911119002", "Reader");
            View tab = PersonalTestSupport.openPersonalTab();
            // ShadowDialog.getShownDialogs keeps every dialog shown so far, so the counts are
            // cumulative: the second wait asks for 2, not for another 1.
            waitForUpdateOffers(1);

            AboutUsActivity about = PersonalTestSupport.openFromTab(tab, R.id.vAboutUs, AboutUsActivity.class);
            tap(about.getWindow().getDecorView(), R.id.tv_checkapp);
            waitForUpdateOffers(2);
        } finally {
            latest.delete();
        }
    }

    /** Waits until that many dialogs have offered the newer app. */
    private static void waitForUpdateOffers(final int count) throws Exception {
        // Offers are told apart by this message text alone, so dialogs of any other kind add
        // nothing to the count.
        final String offer = RuntimeEnvironment.getApplication().getString(R.string.detect_app_version_update);
        waitFor(count + " update offers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int offers = 0;
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Dialogs without an rv_tv_msg view give null and count zero.
                    TextView message = (TextView) dialog.findViewById(R.id.rv_tv_msg);
                    offers += message != null && offer.equals(message.getText().toString()) ? 1 : 0;
                }
                // Equality, not at least: too many offers keep the condition false just as too few
                // do, and waitFor fails after ten seconds.
                return offers == count;
            }
        });
    }
}
