/*
 * Checks hours in 0 to 23 and minutes in 0 to 59, both ends included, so 24:00 and 12:60 fail.
 */
package com.yf.lib.bluetooth.model;

/**
 * 时间合法性验证
 */
public final class TimeValidator {
    public static boolean isValidTime(int hour, int minute) {
        return isValidHour(hour) && isValidMinute(minute);
    }

    public static boolean isValidHour(int hour) {
        return hour >= 0 && hour <= 23;
    }

    public static boolean isValidMinute(int minute) {
        return minute >= 0 && minute <= 59;
    }
}
