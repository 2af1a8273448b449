package com.yf.lib.time;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own package details.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The versionName of the app, as sent to the server with version queries; "" when the package
     * can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be unset in the manifest, which gives null here. Callers always
            // receive a string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is answered with an empty string rather than
            // an exception.
            return "";
        }
    }

    /**
     * The app version sent in request parameters: its versionName.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }
}
