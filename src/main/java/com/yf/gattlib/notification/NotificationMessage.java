package com.yf.gattlib.notification;

/**
 * A notification as it is handed to the watch: the app it came from, its id there, its title and
 * text, and its kind (for a call, 1 a plain call and 2 a marked one).
 */
public class NotificationMessage {

    public int id;
    public String packageName;
    public String title;
    public String message;
    /**
     * This stays 0 unless set. Only PhonecallReceiver sets it here, to 1.
     */
    public byte type;

    @Override
    public String toString() {
        return "NotificationMessage{id=" + id + ", packageName=" + packageName + ", title=" + title
                + ", message=" + message + ", type=" + type + "}";
    }
}
