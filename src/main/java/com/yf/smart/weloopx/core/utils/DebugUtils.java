package com.yf.smart.weloopx.core.utils;

import com.yf.lib.log.Logger;

/**
 * Debug-level log lines from the EPO cache code.
 */
public class DebugUtils {

    private static final String TAG = "DebugUtils";

    public static void logDebug(String msg) {
        // Every line carries the tag DebugUtils, whichever class calls.
        Logger.debug(TAG, msg);
    }
}
