package com.yf.gattlib.notification;

import com.yf.gattlib.broadcast.BroadcastManager;

/**
 * Hands notifications on to whoever forwards them to the watch: an observer of
 * {@link #EVENT_NOTIFICATION} gets the method ("posted" or "removed") and the message.
 */
public class NotificationBroadcaster {

    public static final String EVENT_NOTIFICATION = "EVENT_NOTIFICATION";
    public static final String METHOD_POSTED = "posted";
    public static final String METHOD_REMOVED = "removed";

    public static void broadcastNotification(NotificationMessage message, String method) {
        // A null message is dropped, so callers may pass a failed conversion straight in.
        if (message == null) {
            return;
        }
        // Observers receive the method first and the message second.
        BroadcastManager.getInstance().notifyObservers(EVENT_NOTIFICATION, method, message);
    }
}
