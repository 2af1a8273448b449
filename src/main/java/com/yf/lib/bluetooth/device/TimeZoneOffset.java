/*
 * Encodes a time zone's current UTC offset as a signed byte count of half-hours or quarter-hours,
 * chosen by one global unit setting.
 */
package com.yf.lib.bluetooth.device;

import android.support.annotation.NonNull;

import java.util.TimeZone;

public class TimeZoneOffset {

    /**
     * 0 means half-hour steps and 1 means quarter-hour steps; the setting is static and shared by
     * all callers.
     */
    private static int unit = 0;

    public static void setUnit(int unit) {
        if (unit == 0 || unit == 1) {
            TimeZoneOffset.unit = unit;
        } else {
            throw new IllegalArgumentException("Can't set timezone offset unit=" + unit);
        }
    }

    public static byte getOffset() {
        if (unit == 0) {
            return getHalfHourOffset();
        } else if (unit == 1) {
            return getQuarterHourOffset();
        } else {
            throw new RuntimeException("Timezone offset unit=" + unit + " is illegal");
        }
    }

    public static byte getHalfHourOffset() {
        return getHalfHourOffset(TimeZone.getDefault());
    }

    public static byte getHalfHourOffset(@NonNull TimeZone timeZone) {
        // Uses the offset at the current instant, so daylight saving is included, and division
        // truncates toward zero. UTC+5:30 gives 330 min / 30 = 11. UTC+5:45 also gives 11 here,
        // but 23 in quarter-hour steps. UTC-3:30 gives -7.
        return (byte) (timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60 / 30);
    }

    public static byte getQuarterHourOffset() {
        return getQuarterHourOffset(TimeZone.getDefault());
    }

    public static byte getQuarterHourOffset(@NonNull TimeZone timeZone) {
        return (byte) (timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60 / 15);
    }
}
