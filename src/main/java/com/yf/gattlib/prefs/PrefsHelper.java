package com.yf.gattlib.prefs;

import com.yf.gattlib.broadcast.AppPreferences;

/**
 * Reads the camera settings kept in the app's preferences.
 */
public class PrefsHelper {

    private static final String KEY_PREFERRED_PACKAGE = "KEY_PREFERRED_PACKAGE";

    /**
     * The package of the gallery app the camera opens pictures with; null when none is set.
     */
    public static String getPreferredPackage() {
        PreferencesWrapper preferences = AppPreferences.getInstance().getPreferences();
        // Null when the preferences are not set up or the key is missing. A value of another type
        // comes back as its text.
        return preferences == null ? null : preferences.getString(KEY_PREFERRED_PACKAGE, null);
    }
}
