/*
 * Languages a device can be set to, with mappings from a numeric index and from a language display
 * name, and a check of the phone's default locale. The name checks compare against Locale display
 * names, which Java renders in the default locale, so the same input can map differently on phones
 * set to different languages.
 */
package com.yf.lib.bluetooth.model;

import android.text.TextUtils;

import com.yf.lib.log.Logger;

import java.util.Locale;

public enum DeviceLanguage {

    Chinese(0), English(1), Italian(2), French(3), Spanish(4), German(5), Indonesia(6);

    private static final String TAG = "DeviceLanguageType";

    DeviceLanguage(int index) {
    }

    /**
     * Indices 1 to 6 map to their language; 0 and any other value, whether negative or above 6,
     * give Chinese.
     */
    public static DeviceLanguage getType(int index) {
        switch (index) {
            case 1:
                return English;
            case 2:
                return Italian;
            case 3:
                return French;
            case 4:
                return Spanish;
            case 5:
                return German;
            case 6:
                return Indonesia;
            default:
                return Chinese;
        }
    }

    /**
     * Null or empty input gives English. The contains checks run in order, so a name that matches
     * English wins before German, French or Italian are tried.
     */
    public static DeviceLanguage getType(String languageDisplayName) {

        Logger.debug(TAG, " languageDisplayName =  " + languageDisplayName);
        if (TextUtils.isEmpty(languageDisplayName)) {
            return English;
        }
        if (languageDisplayName.contains(Locale.ENGLISH.getDisplayLanguage())) {
            return English;
        } else if (languageDisplayName.contains(Locale.GERMAN.getDisplayLanguage())) {
            return German;
        } else if (languageDisplayName.contains(Locale.FRENCH.getDisplayLanguage())) {
            return French;
        } else if (languageDisplayName.contains(Locale.ITALIAN.getDisplayLanguage())) {
            return Italian;
        } else if (languageDisplayName.toLowerCase().startsWith("es")) {
            return Spanish;
        } else if (languageDisplayName.toLowerCase().startsWith("in")) {
            return Indonesia;
        } else {
            return English;
        }
    }

    public static boolean isSupportCurrentSystemLanguage() {
        String language = Locale.getDefault().getDisplayLanguage();
        Logger.info(TAG, " System language = " + language + ", german = " + Locale.GERMAN.getDisplayLanguage());
        return language.contains(Locale.ENGLISH.getDisplayLanguage())
                || language.contains(Locale.GERMAN.getDisplayLanguage())
                || language.contains(Locale.FRENCH.getDisplayLanguage())
                || language.contains(Locale.ITALIAN.getDisplayLanguage())
                || language.contains("es")
                || language.contains("in");
    }
}
