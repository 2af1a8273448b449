/*
 * Runs the QQ health flow end to end. An expired grant is stored and a bus event makes the main
 * screen show a confirm dialog, which leads to the QQ sport screen. That screen asks QQ to
 * authorize at once and receives a built response; the day's steps are reported, and then the
 * grant is unbound. Each server-side effect is polled with `waitFor`, then `QqAuthStore` and the
 * button text are checked. The QQ package is installed in the shadow package manager before the
 * app starts from the launcher.
 */
package com.yf.smart.weloopx.module.personal.qq;

import com.yf.smart.weloopx.StandInServerTest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;
import com.yf.smart.weloopx.module.personal.qq.action.SendHealthToQqAction;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqAuthStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.concurrent.Callable;


import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ health, as the main screen opens it when a sync finds the grant out of date: authorized
 * again through QQ, the day's steps reported after a sync, then unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class QqSportActivityTest extends StandInServerTest {

    @Test
    public void authorizeReportStepsThenUnbind() throws Exception {
        PersonalTestSupport.logInWithDetails(server, "13955550001", "Qing");
        // Today's 6543 steps are uploaded first; the report later must carry exactly this value.
        PersonalTestSupport.uploadDay(PersonalTestSupport.today(), 6543);
        installQq();
        // an earlier grant that has run out
        QqAuthStore.getInstance().saveAuthorizeInfo("QQTOKEN0", "QQOPEN0", System.currentTimeMillis() / 1000L - 60);
        // The app starts from the launcher and is followed to the main screen, which has to be up
        // before the event is posted.
        Activity main = AppTestSupport.follow(AppTestSupport.startFromLauncher(), AppTestSupport.MAIN_ACTIVITY);

        // a sync finds it out of date: the main screen asks to authorize again
        BusProvider.getBus().post(new QqHealthOutOfDateRemindEvent());
        // Idling runs the event handler and the dialog's fragment commit before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) main.getFragmentManager().findFragmentByTag("ConfirmFragment");
        // The argument stored under the key "ConfirmFragment" says which confirmation is shown,
        // here "qq_out_of_date".
        assertEquals("qq_out_of_date", ask.getArguments().getString("ConfirmFragment"));
        // Here the button with id `rv_tv_cancel` is the one that leads on to the QQ sport screen,
        // as the `follow` below expects.
        tap(ask.getDialog().getWindow().getDecorView(), R.id.rv_tv_cancel);
        final QqSportActivity screen = AppTestSupport.follow(main, QqSportActivity.class);
        final Button connect = (Button) screen.findViewById(R.id.btnJoin);

        // QQ is asked to authorize at once, and answers with the grant
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A null request would mean the screen did not ask QQ as soon as it opened.
        assertNotNull("QQ is asked", request);
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode);
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        Intent grant = new Intent();
        // `expires_in` is 7776000 seconds, that is 90 days, so the new grant is current, unlike
        // the one saved above.
        grant.putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"QQTOKEN1\",\"expires_in\":\"7776000\",\"openid\":\"QQOPEN1\"}");
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, grant);
        waitFor("the server told of the grant", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server must record the openid from the new grant, not the expired one.
                return "QQOPEN1".equals(server.qqHealthOpenId("13955550001"));
            }
        });
        assertTrue(QqAuthStore.getInstance().isBound());
        // Idling lets the screen's posted UI update run before the button and tip texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.disconnect_binding), connect.getText().toString());
        assertEquals(screen.getString(R.string.qq_sport_authorized_tips),
                ((TextView) screen.findViewById(R.id.tvTip)).getText().toString());

        // after a sync the day goes to QQ health
        new SendHealthToQqAction().execute();
        waitFor("the report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.qqHealthReports("13955550001").isEmpty();
            }
        });
        // Exactly one report, carrying the uploaded 6543.
        assertEquals(Collections.singletonList(6543), server.qqHealthReports("13955550001"));

        // unbind (after the button's one-second guard)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The same `btnJoin` now reads as disconnect, so this tap unbinds.
        tap(screen.getWindow().getDecorView(), R.id.btnJoin);
        waitFor("the server told of the unbinding", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null openid on the server means the grant was removed there.
                return server.qqHealthOpenId("13955550001") == null;
            }
        });
        assertFalse(QqAuthStore.getInstance().isBound());
        assertEquals(screen.getString(R.string.wechat_sport_connect), connect.getText().toString());
        new SendHealthToQqAction().execute();
        // The sleep and idle give a report that should not happen time to reach the server, so the
        // count of 1 below is meaningful.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing is reported once unbound", 1, server.qqHealthReports("13955550001").size());
    }

    /**
     * Only the package name is set; that is the package the QQ request targets, as asserted above.
     */
    private static void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }
}
