package com.yf.smart.weloopx.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone maker's system (ROM) apart, for picking the app store to open.
 */
public class RomUtils {

    public static boolean isHuaweiRom() {
        // A device counted as Honor is never counted as Huawei, even when its manufacturer reads
        // huawei.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) && !isHonorRom();
    }

    public static boolean isHonorRom() {
        return "honor".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * EMUI reports its version in the ro.build.version.emui system property.
     */
    public static boolean isEmuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // gives "", which isEmuiRom reads as not EMUI.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
