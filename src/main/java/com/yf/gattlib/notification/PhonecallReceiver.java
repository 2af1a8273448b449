package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.c.ContactUtils;
import com.yf.gattlib.prefs.PreferencesWrapper;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallBusiness;
import com.yf.smart.weloopx.module.device.module.firewall.handler.IncomingCallHandler;

/**
 * Hands incoming calls on to the watch while call notifications are turned on: a ringing phone
 * posts a notification with the caller's name (or number) and number, and the end of ringing
 * removes it. While the watch's call firewall is on, a ringing call is screened by the firewall
 * instead, which notifies the watch itself.
 */
public class PhonecallReceiver extends BroadcastReceiver {

    private static final String KEY_TURNED_ON = "KEY_PHONE_CALL_NOTIFICATION";
    /** The id and package a call notification is posted and removed under. */
    static final int CALL_NOTIFICATION_ID = 100001;
    static final String CALL_PACKAGE = "com.android.phone";

    public static void setTurnedOn(boolean turnedOn) {
        PreferencesWrapper preferences = AppPreferences.getInstance().getPreferences();
        if (preferences != null) {
            preferences.putBoolean(KEY_TURNED_ON, turnedOn);
        }
    }

    public static boolean isTurnedOn() {
        PreferencesWrapper preferences = AppPreferences.getInstance().getPreferences();
        // The setting is on by default: when the preferences are missing or the key was never
        // written.
        return preferences == null || preferences.getBoolean(KEY_TURNED_ON, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // Set up first, so that the user's stored setting is read instead of the default.
        if (AppPreferences.getInstance().getContext() == null) {
            AppPreferences.init(context);
        }
        if (!isTurnedOn()) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The message is built before the state is checked, so the removal carries the same id and
        // package as the post it cancels.
        NotificationMessage message = new NotificationMessage();
        message.id = CALL_NOTIFICATION_ID;
        message.packageName = CALL_PACKAGE;
        message.type = 1;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // With no number, nothing is posted. A later idle or offhook state still sends the
            // removal.
            if (TextUtils.isEmpty(number)) {
                return;
            }
            String name = ContactUtils.getContactName(context, number);
            // While the firewall is on, nothing is posted from here. The end of ringing still
            // sends a removal under the call id.
            if (FirewallBusiness.getInstance().isEnabled()) {
                // The call's time is passed as milliseconds since the epoch, in text.
                new IncomingCallHandler(context.getApplicationContext(), number, name,
                        String.valueOf(System.currentTimeMillis())).handleIncomingCall();
                return;
            }
            // Without a contact name, the number is used as the title.
            message.title = TextUtils.isEmpty(name) ? number : name;
            message.message = number;
            NotificationBroadcaster.broadcastNotification(message, NotificationBroadcaster.METHOD_POSTED);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Answering (offhook) and hanging up (idle) both end the ringing, so both remove the
            // notification.
            NotificationBroadcaster.broadcastNotification(message, NotificationBroadcaster.METHOD_REMOVED);
        }
    }
}
