/*
 * Logs in, then places and connects a StandInWatch. It then feeds the app a notification from a
 * white-listed package, one from an unlisted package, a ringing phone-state broadcast and an
 * SMS_RECEIVED broadcast. The notification listener service is created with Robolectric and called
 * directly, as the system would call it, while the call and the text arrive as broadcasts to the
 * application. The test waits until the text message reaches the watch, then checks the exact list
 * the watch showed, in the order the items were sent.
 */
package com.yf.smart.weloopx.module.base.notification;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.NLService;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.watch.ShadowPhoneGattServer;
import standin.watch.StandInWatch;
import standin.watch.WatchNotifications;

import static org.junit.Assert.assertEquals;

/**
 * With the watch connected, a notification of a white-listed app, an incoming call and a text
 * message each reach the watch over the phone's notification service (ANCS), and a notification
 * of an app off the list does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneGattServer.class)
public class NotificationsToWatchTest {

    /**
     * Set by the test and released in tearDown, even when the test fails.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void whiteListedNotificationsCallsAndTextsReachTheWatch() throws Exception {
        DeviceTestSupport.logIn("13900001401");
        watch = DeviceTestSupport.placeWatch();
        DeviceTestSupport.connect(watch);
        // as the white list's switch for WeChat does
        WhiteApp.addWhiteApp("com.tencent.mm");

        // the system hands the listener the phone's notifications
        NLService listener = Robolectric.setupService(NLService.class);
        // Posted from the package just white-listed, so it must reach the watch; the next package
        // is not on the list, which is why three items are expected rather than four.
        listener.onNotificationPosted(notification("com.tencent.mm", "Ann", "Lunch at noon?"));
        listener.onNotificationPosted(notification("com.example.games", "Games", "Play now"));

        Application app = RuntimeEnvironment.getApplication();
        // For a call, the watch shows the number as both the title and the message, and the item
        // has category 1.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138000"));
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu("10086", "Your bill is ready")})
                .putExtra("format", "3gpp"));

        // The text message is sent last, so the wait ends when the newest item shown is the text
        // message; the whole list is then checked.
        DeviceTestSupport.waitFor("the text message on the watch", () -> {
            List<WatchNotifications.Shown> shown = watch.notifications().shown();
            return !shown.isEmpty() && "com.android.mms".equals(shown.get(shown.size() - 1).appIdentifier);
        });
        List<WatchNotifications.Shown> shown = watch.notifications().shown();
        assertEquals(shown.toString(), 3, shown.size());
        assertShown(shown.get(0), "com.tencent.mm", "Ann", "Lunch at noon?");
        assertShown(shown.get(1), "com.android.phone", "13800138000", "13800138000");
        assertEquals(1, shown.get(1).category);
        assertShown(shown.get(2), "com.android.mms", "10086", "Your bill is ready");
    }

    private static void assertShown(WatchNotifications.Shown shown, String app, String title, String message) {
        assertEquals(app, shown.appIdentifier);
        assertEquals(title, shown.title);
        assertEquals(message, shown.message);
    }

    /**
     * Wraps the built notification with the package as both package and op package, id 7, no tag,
     * and this process's uid and user.
     */
    private static StatusBarNotification notification(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setContentTitle(title)
                .setContentText(text)
                .build();
        return new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }

    /**
     * A received text as the radio hands it over (GSM SMS-DELIVER): no service centre, the
     * sender's digits in swapped nibbles, the text in UCS-2.
     */
    private static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fields go in SMS-DELIVER order: service-centre length 0, first octet, sender length,
        // address type, sender digits, protocol id, coding scheme, timestamp, text length, then
        // the text.
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length counts digits, not bytes, so 10086 gives 5.
        pdu.write(sender.length());
        pdu.write(0x81);
        // An odd count is padded with F and each pair is written low digit first, so 10086 becomes
        // 10086F and the bytes 0x01, 0x80 and 0xF6.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);
        // Coding scheme 8 selects the UCS-2 alphabet, which matches the UTF-16BE text below.
        pdu.write(0x08);
        byte[] timestamp = {0x62, 0x21, 0x21, 0x10, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // UCS-2 takes two bytes per character and the length byte counts bytes, so Your bill is
        // ready, with 18 characters, gives 36.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
