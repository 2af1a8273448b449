package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.module.device.activity.MsgDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * About us, opened from the Me tab: the app's name and version, and the privacy policy, a page of
 * the app's assets, opened through an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends StandInServerTest {

    @Test
    public void showsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        final MainActivity main = (MainActivity) AppTestSupport.reachMain(server, "13911119001", "secret123");
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        waitFor("the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.vAboutUs) != null;
            }
        });
        tap(main.getWindow().getDecorView(), R.id.vAboutUs);
        AboutUsActivity about = AppTestSupport.follow(main, AboutUsActivity.class);

        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name) + "V" + versionName,
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(about.getString(R.string.title_about),
                ((TextView) about.findViewById(R.id.tvTitle)).getText().toString());

        tap(about.getWindow().getDecorView(), R.id.txt_about_us);
        Intent link = shadowOf(about).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(MsgDetailActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("file:///android_asset/www/chery_privacy_clause.html", link.getStringExtra("URL"));
        assertEquals(about.getString(R.string.policy), link.getStringExtra("title"));
        // the page is in the app's assets
        about.getAssets().open("www/chery_privacy_clause.html").close();
    }
}
