/*
 * Snapshot of device sport totals. At construction it also records the current time in seconds and
 * the local timezone offset in 15-minute steps.
 */
package com.yf.lib.sport.entities;

import android.support.annotation.NonNull;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.TimeZone;

public class DeviceSportSum extends IsGson implements Serializable {

    private int totalStep = 0;
    private int totalCalorie = 0;
    private int totalDistance = 0;
    private int totalMotionTime = 0;
    private long timestamp = 0;
    private byte timezone = 0;

    public DeviceSportSum(int totalStep, int totalCalorie, int totalDistance, int totalMotionTime) {
        this.totalStep = totalStep;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.totalMotionTime = totalMotionTime;
        timestamp = System.currentTimeMillis() / 1000;
        timezone = getTimeZoneOffsetIn15Minutes(TimeZone.getDefault());
    }

    /**
     * Divides the offset in milliseconds by 60000 and then by 15. For UTC+8, 28,800,000 ms gives
     * 480 minutes, which gives 32. The offset is taken at the current instant, so daylight saving
     * is included.
     */
    private byte getTimeZoneOffsetIn15Minutes(@NonNull TimeZone tz) {
        int offsetMiliSecond = tz.getOffset(System.currentTimeMillis());
        return (byte) (offsetMiliSecond / 60 / 1000 / 15);
    }
}
