/*
 * Holds one aggregated sport statistic record: bucket start time, bucket type, mode, total time,
 * distance, count and an average value. It also derives display values from those fields, a pace
 * string from the stored average and speed from distance over time. It extends IsGson and is
 * Serializable.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.DateUtils;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.Locale;

/**
 * 运动统计实体
 */
public class SportStatisticEntity extends IsGson implements Serializable {
    private long startTimeStampInSecond;
    private int timeType;
    private int mode;
    private long time;
    private long distance;
    private int count;
    private int speedAverage;

    public SportStatisticEntity() {
    }

    public long getStartTimeStampInSecond() {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond) {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSpeedAverage() {
        return speedAverage;
    }

    public void setSpeedAverage(int speedAverage) {
        this.speedAverage = speedAverage;
    }

    public String getPaceText() {
        return DateUtils.formatDuration(speedAverage);
    }

    public String getSpeedText() {
        // Zero time returns "0" because the float division below would otherwise yield Infinity or
        // NaN.
        if (time == 0) {
            return "0";
        }

        // Scales distance by 3.6 before dividing, with one decimal in the US locale so the
        // separator is a dot: distance 5000, time 1800 gives 18000/1800, shown as "10.0".
        return String.format(Locale.US, "%.1f", (distance * 3.6f) / (time));
    }

    public float getSpeed() {
        // A zero time returns 0 because the long division below would throw ArithmeticException.
        if (time == 0) {
            return 0;
        }
        // This is long integer division, so any fraction is dropped before widening to float:
        // distance 1000, time 7 gives 3600000/7 = 514285.
        return distance * 3600 / time;
    }

    /**
     * Each constant's value equals its declaration order, 0 for YEAR through 3 for DAY.
     */
    public enum TimeType {
        YEAR(0), MONTH(1), WEEK(2), DAY(3);

        public int value;

        TimeType(int value) {
            this.value = value;
        }
    }
}
