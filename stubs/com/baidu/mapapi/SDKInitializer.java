// Stand-in for Baidu map SDK's initializer (Baidu map SDK): the stand-in map needs no set-up,
// so it only records that the app initialized it.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile boolean initialized;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
