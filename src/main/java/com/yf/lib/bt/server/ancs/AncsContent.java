package com.yf.lib.bt.server.ancs;

/**
 * One notification as the phone serves it to the watch over ANCS: the uid the watch asks for it
 * by, its category, and the attributes the watch can read (app, title, message).
 */
public class AncsContent {

    public final int uid;
    public final byte category;
    public final String appIdentifier;
    public final String title;
    public final String message;

    /**
     * The strings are stored as given, null included. All fields are final, so a changed
     * notification needs a new instance.
     */
    public AncsContent(int uid, byte category, String appIdentifier, String title, String message) {
        this.uid = uid;
        this.category = category;
        this.appIdentifier = appIdentifier;
        this.title = title;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AncsContent{uid=" + uid + ", category=" + category + ", app=" + appIdentifier
                + ", title=" + title + ", message=" + message + "}";
    }
}
