/*
 * Connects a watch placed in the Robolectric watch host, then opens WeChat sport from the personal
 * tab and binds the watch through a server ticket and a saved QR image. The server then marks the
 * ticket scanned, steps are sent, and the server drops the binding, so the next send clears the
 * local flag. The bind cache's in-memory field is cleared by reflection, so the last screen reads
 * the flag as after a restart. `connectWatch` polls until the connection reaches
 * `protocolInstalled` before the screen is opened.
 */
package com.yf.smart.weloopx.module.personal.wechat;

import com.yf.smart.weloopx.StandInServerTest;
import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;
import com.yf.smart.weloopx.module.personal.wechat.activity.WeChatSportActivity;
import com.yf.smart.weloopx.module.personal.wechat.presenter.WeChatBindCache;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.SendStepToWeChatAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.watch.RobolectricWatchHost;
import standin.watch.StandInWatch;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat sport, from the personal tab: the connected watch bound through the QR code the server
 * gives, the bound state shown, and the binding dropped once WeChat no longer has the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatSportActivityTest extends StandInServerTest {

    /**
     * The address with colons is used to connect. The bind cache and the server key the same watch
     * by the colon-free hex "C0FFEE000021".
     */
    private static final String WATCH = "C0:FF:EE:00:00:21";
    /**
     * Used for login, for scanning the ticket and for the server's step and binding lookups.
     */
    private static final String PHONE = "13955550011";

    @Test
    public void bindThroughQrCodeThenDropTheBinding() throws Exception {
        PersonalTestSupport.logInWithDetails(server, PHONE, "Wei");
        View tab = PersonalTestSupport.openPersonalTab();
        connectWatch();
        Application app = RuntimeEnvironment.getApplication();
        // The QR image is written under external storage, so this permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WeChatSportActivity screen = PersonalTestSupport.openFromTab(tab, R.id.vWxHealthSync, WeChatSportActivity.class);
        Button join = (Button) screen.findViewById(R.id.btnJoin);
        // An unbound watch shows the connect label.
        assertEquals(screen.getString(R.string.wechat_sport_connect), join.getText().toString());

        tap(screen.getWindow().getDecorView(), R.id.btnJoin);
        waitFor("the QR code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The local bind flag, keyed by the colon-free address, turns true once the QR
                // code has been handled.
                return WeChatBindCache.getInstance().isBound("C0FFEE000021");
            }
        });
        assertNotNull("the server gave the watch a ticket", server.weChatTicket("C0FFEE000021"));
        // The QR file path is under external storage at "/Android/wechart_sport.jpg", as the
        // screen writes it.
        File qr = new File(Environment.getExternalStorageDirectory() + "/Android/", "wechart_sport.jpg");
        assertTrue("the QR code is saved for WeChat to scan", qr.length() > 0);

        // the screen opened again shows the watch bound
        WeChatSportActivity again = PersonalTestSupport.openFromTab(tab, R.id.vWxHealthSync, WeChatSportActivity.class);
        // A bound watch shows the get-QR label instead of connect.
        assertEquals(again.getString(R.string.get_wechart_qr),
                ((Button) again.findViewById(R.id.btnJoin)).getText().toString());

        // the user scans it in WeChat; the day's steps then go to WeChat sport after a sync
        server.scanWeChatTicket(server.weChatTicket("C0FFEE000021"), PHONE);
        // Steps are sent with the current time and 4321; only after the scan above does the server
        // accept them for this account.
        new SendStepToWeChatAction(System.currentTimeMillis(), 4321).execute();
        waitFor("the steps sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.weChatSteps(PHONE).isEmpty();
            }
        });
        // Exactly one entry, carrying 4321.
        assertEquals(Collections.singletonList(4321), server.weChatSteps(PHONE));

        // the watch is removed in WeChat: the next sync finds it unbound
        server.unbindWeChat(PHONE);
        // This send meets the server's unbound state and must clear the local flag.
        new SendStepToWeChatAction(System.currentTimeMillis(), 4400).execute();
        waitFor("the binding dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !WeChatBindCache.getInstance().isBound("C0FFEE000021");
            }
        });
        // as after a restart, the flag is read again from storage
        Field cached = WeChatBindCache.class.getDeclaredField("boundCache");
        cached.setAccessible(true);
        // Setting the private `boundCache` to null empties the in-memory value; the field name has
        // to match or `getDeclaredField` throws.
        cached.set(WeChatBindCache.getInstance(), null);
        WeChatSportActivity unbound = PersonalTestSupport.openFromTab(tab, R.id.vWxHealthSync, WeChatSportActivity.class);
        assertEquals(unbound.getString(R.string.wechat_sport_connect),
                ((Button) unbound.findViewById(R.id.btnJoin)).getText().toString());
        // The flag must stay false after being read again.
        assertFalse(WeChatBindCache.getInstance().isBound("C0FFEE000021"));
    }

    /** The watch in range, connected as the app connects to a picked watch. */
    private static void connectWatch() throws Exception {
        // A watch with this address and name is placed in the host so `connect` can find it.
        StandInWatch watch = new StandInWatch(WATCH, "WeLoop Now 3 A1B2");
        RobolectricWatchHost.place(RuntimeEnvironment.getApplication(), watch);
        DeviceManager manager = DeviceManager.getInstance();
        // The manager is initialised with the application before `connect`.
        manager.init(RuntimeEnvironment.getApplication());
        manager.connect(watch.getAddress(), watch.getName());
        // The deadline is 30 seconds. Each pass idles the main looper for 20 ms and sleeps 10 ms
        // so other threads can move on. On timeout, the test fails with the state the connection
        // reached.
        long end = System.currentTimeMillis() + 30000;
        while (manager.getState() != ConnectionState.protocolInstalled) {
            if (System.currentTimeMillis() > end) {
                fail("the watch did not connect: " + manager.getState());
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
