package com.yf.gattlib.notification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The apps whose notifications go to the watch unless the user changes the list: the common chat
 * apps, and the phone's calls and text messages (under the names com.yf.smart.phone and
 * com.yf.smart.sms).
 */
public class PackageFilter {

    public static final String PHONE = "com.yf.smart.phone";
    public static final String SMS = "com.yf.smart.sms";

    /**
     * The list is unmodifiable and shared by every caller. Copy it before building an edited list
     * from it.
     */
    private static final List<String> WHITE_APPS = Collections.unmodifiableList(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", PHONE, SMS));

    public static List<String> getWhiteApps() {
        return WHITE_APPS;
    }
}
