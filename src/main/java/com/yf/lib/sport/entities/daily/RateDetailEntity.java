/*
 * One heart-rate detail entry: a value with its start timestamp, duration and a time-zone offset,
 * exposed through plain getters and setters.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.util.gson.IsGson;

/**
 * 心率详细记录
 */
public class RateDetailEntity extends IsGson {
    /**
     * Fields are package-private, so code in this package can read or write them without the
     * accessors; unlike its sibling entities this class does not implement Serializable itself.
     */
    long timestampInSecond;
    int value;
    int durationInSecond;
    long timeZoneIn15Minute;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public long getTimeZoneIn15Minute() {
        return timeZoneIn15Minute;
    }

    public void setTimeZoneIn15Minute(long timeZoneIn15Minute) {
        this.timeZoneIn15Minute = timeZoneIn15Minute;
    }
}
