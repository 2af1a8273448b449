package com.yf.gattlib.util;

import com.yf.lib.time.TimeUtil;

/**
 * The current date and time, and timestamps, as text for records and logs.
 */
public class DateTimeUtil {

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return TimeUtil.formatNow("yyyy-MM-dd");
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDateTime() {
        return TimeUtil.formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A timestamp in seconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTimestamp(long seconds) {
        // Takes seconds, not milliseconds: pass System.currentTimeMillis() / 1000.
        return TimeUtil.formatSeconds("yyyy-MM-dd HH:mm:ss", seconds);
    }
}
