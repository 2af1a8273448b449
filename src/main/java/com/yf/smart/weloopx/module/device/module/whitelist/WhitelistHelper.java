package com.yf.smart.weloopx.module.device.module.whitelist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Small helpers of the white list screens: an installed app's icon, and plain strings kept in the
 * app's preferences ("" when never saved).
 */
public class WhitelistHelper {

    private static final String PREFS = "whitelist";

    /**
     * The icon of the installed package, or null when it is not installed (the phone and SMS
     * entries are no packages).
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Only NameNotFoundException is turned into null; any other failure from the package
        // manager reaches the caller.
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String readString(Context context, String key) {
        // A key never saved reads as "" rather than null, so callers can compare or parse without
        // a null check.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background, but the in-memory copy updates at once, so a
        // readString right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
