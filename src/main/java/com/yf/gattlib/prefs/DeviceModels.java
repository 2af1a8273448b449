package com.yf.gattlib.prefs;

import android.os.Build;

/**
 * Phone models that keep camera pictures and videos in folders of their own.
 */
public class DeviceModels {

    private static boolean isModel(String model) {
        // The comparison ignores case and surrounding spaces, so " mx4 " matches "MX4". A null
        // model never matches. The match is whole-string, so "MX4 Pro" does not match isMx4().
        return Build.MODEL != null && Build.MODEL.trim().equalsIgnoreCase(model);
    }

    public static boolean isVivoX710l() {
        return isModel("vivo X710L");
    }

    public static boolean isM353() {
        return isModel("M353");
    }

    public static boolean isM351() {
        return isModel("M351");
    }

    public static boolean isMx4() {
        return isModel("MX4");
    }

    public static boolean isMx4Pro() {
        return isModel("MX4 Pro");
    }
}
