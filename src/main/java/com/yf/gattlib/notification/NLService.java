/*
 * Listens to the phone's notifications and passes those from white-listed packages to
 * NotificationBroadcaster, as posted or as removed. The white list is held in memory as a set of
 * package names: it is loaded from WhiteApp when the service is created and reloaded whenever the
 * update action arrives. The receiver registered in onCreate also answers the "check running"
 * command with a status broadcast to the app's package.
 */
package com.yf.gattlib.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.db.WhiteApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the phone's notifications and hands those of white-listed apps on to the watch through
 * {@link NotificationBroadcaster}, both when they are posted and when they are removed. It answers
 * the app's "check running" command with a status broadcast, and reloads the white list when the
 * app says it changed.
 */
public class NLService extends NotificationListenerService {

    public static final String ACTION_COMMAND = "com.yf.gattlib.intent.action.NLSERVICE_COMMAND";
    public static final String ACTION_STATUS = "com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS";
    public static final String ACTION_UPDATE_WHITE_APP = "com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP";

    /**
     * Every read and write holds this set's own lock, because both the receiver's reloads and the
     * notification callbacks use it.
     */
    private final Set<String> whiteApps = new HashSet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_COMMAND.equals(action)) {
                if ("check running".equals(intent.getStringExtra("command"))) {
                    // sendPackageBroadcast reaches local receivers as well as system-registered
                    // receivers in this package.
                    BroadcastManager.getInstance().sendPackageBroadcast(new Intent(ACTION_STATUS));
                }
            } else if (ACTION_UPDATE_WHITE_APP.equals(action)) {
                loadWhiteApps();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // WhiteApp opens its database through the context that AppPreferences holds, so that
        // context is set here if it is still missing, before the list is loaded.
        if (AppPreferences.getInstance().getContext() == null) {
            AppPreferences.init(this);
        }
        loadWhiteApps();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_COMMAND);
        filter.addAction(ACTION_UPDATE_WHITE_APP);
        // Only this app sends these, so the receiver is not exported where that can be said.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadWhiteApps() {
        // The new set is built outside the lock and then swapped in as a whole. A lookup never
        // sees a half-loaded list, and the database read does not hold the lock.
        Set<String> apps = new HashSet<>();
        for (WhiteApp app : WhiteApp.obtainAllWhiteApp()) {
            apps.add(app.pkg);
        }
        synchronized (whiteApps) {
            whiteApps.clear();
            whiteApps.addAll(apps);
        }
    }

    private boolean isWhiteListed(String pkg) {
        synchronized (whiteApps) {
            return whiteApps.contains(pkg);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationMessage message = toMessage(sbn);
        if (message != null) {
            NotificationBroadcaster.broadcastNotification(message, NotificationBroadcaster.METHOD_POSTED);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A removal is checked against the current list too, so once an app leaves the list, its
        // removals are not sent either.
        NotificationMessage message = toMessage(sbn);
        if (message != null) {
            NotificationBroadcaster.broadcastNotification(message, NotificationBroadcaster.METHOD_REMOVED);
        }
    }

    /**
     * The notification as a message for the watch; null when its app is not white-listed.
     */
    private NotificationMessage toMessage(StatusBarNotification sbn) {
        if (sbn == null || !isWhiteListed(sbn.getPackageName())) {
            return null;
        }
        Notification notification = sbn.getNotification();
        NotificationMessage message = new NotificationMessage();
        message.id = sbn.getId();
        message.packageName = sbn.getPackageName();
        if (notification != null) {
            Bundle extras = notification.extras;
            // EXTRA_TEXT falls back to tickerText, and missing values become empty strings. When
            // the Notification itself is null, title and message stay null.
            CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text == null) {
                text = notification.tickerText;
            }
            message.title = title == null ? "" : title.toString();
            message.message = text == null ? "" : text.toString();
        }
        return message;
    }
}
