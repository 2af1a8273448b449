package com.yf.smart.weloopx.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yf.lib.log.Logger;

/**
 * Small helpers for the app's logs and records: a log line that is also recorded, the app's
 * version code and a phone number in its plain form.
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        Logger.debugAndRecord(tag, msg);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version.
            return 0;
        }
    }

    /**
     * Drops separators and the +86 / 0086 country prefix, so "+86 138-0013-8000" becomes
     * "13800138000".
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return "";
        }
        // Removes whitespace, hyphens and parentheses; other characters, such as dots, stay.
        String plain = number.replaceAll("[\\s\\-()]", "");
        // Only one prefix is removed, and a bare leading "86" is kept.
        if (plain.startsWith("+86")) {
            plain = plain.substring(3);
        } else if (plain.startsWith("0086")) {
            plain = plain.substring(4);
        }
        return plain;
    }
}
