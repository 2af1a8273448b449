/*
 * On each received-SMS broadcast, and only while SMS forwarding is on, joins the message parts by
 * sender and posts one NotificationMessage per sender through NotificationBroadcaster. The switch
 * is a boolean in the AppPreferences store. It counts as on when the key is unset or when no store
 * exists yet.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.c.ContactUtils;
import com.yf.gattlib.prefs.PreferencesWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands received text messages on to the watch while SMS notifications are turned on: one
 * notification per sender, titled with the sender's name (or number), with the text.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String KEY_ENABLED = "KEY_SMS_NOTIFICATION";
    static final String SMS_PACKAGE = "com.android.mms";

    public static void setSmsEnabled(boolean enabled) {
        PreferencesWrapper preferences = AppPreferences.getInstance().getPreferences();
        if (preferences != null) {
            preferences.putBoolean(KEY_ENABLED, enabled);
        }
    }

    public static boolean isSmsEnabled() {
        PreferencesWrapper preferences = AppPreferences.getInstance().getPreferences();
        return preferences == null || preferences.getBoolean(KEY_ENABLED, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        // Sets AppPreferences up from the receiver's context if the app has not done so, so that
        // the switch can be read.
        if (AppPreferences.getInstance().getContext() == null) {
            AppPreferences.init(context);
        }
        if (!isSmsEnabled()) {
            return;
        }
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) {
            return;
        }
        // A long text comes in several parts; they are joined per sender.
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        // The LinkedHashMap keeps senders in the order their first part arrived. For example,
        // parts A "Hel", B "Hi", A "lo" give A "Hello" and then B "Hi".
        for (SmsMessage part : parts) {
            if (part == null) {
                continue;
            }
            String sender = part.getDisplayOriginatingAddress();
            StringBuilder text = texts.get(sender);
            if (text == null) {
                text = new StringBuilder();
                texts.put(sender, text);
            }
            text.append(part.getDisplayMessageBody());
        }
        for (Map.Entry<String, StringBuilder> e : texts.entrySet()) {
            // A part with no sender address is grouped under a null key, which is sent as an empty
            // sender.
            String sender = e.getKey() == null ? "" : e.getKey();
            String name = ContactUtils.getContactName(context, sender);
            NotificationMessage message = new NotificationMessage();
            // The id is the sender's hashCode, so every message from one sender gets the same id,
            // and two different senders can share one.
            message.id = sender.hashCode();
            message.packageName = SMS_PACKAGE;
            message.title = TextUtils.isEmpty(name) ? sender : name;
            message.message = e.getValue().toString();
            NotificationBroadcaster.broadcastNotification(message, NotificationBroadcaster.METHOD_POSTED);
        }
    }
}
