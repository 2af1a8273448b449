// Stand-in for Baidu push's PushManager (a push service that can't run here): starting work
// turns push on for the app; no messages arrive.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static volatile boolean enabled;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        enabled = true;
    }

    public static void stopWork(Context context) {
        enabled = false;
    }

    public static boolean isPushEnabled(Context context) {
        return enabled;
    }
}
