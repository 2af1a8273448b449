/*
 * Holds one minute of device activity: a timestamp, step, energe, calorie and distance counts, a
 * logic day, two timezone values and an optional lap speed list. Extending IsGson gives it the
 * base class's shared behaviour.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.gson.IsGson;
import com.yf.lib.w4.sport.W4LapSpeed;

import java.util.List;

public class DeviceMinuteEntity extends IsGson {
    private long timestamp;
    private int step;
    private int energe;
    private int calorie;
    private int distance;
    private int logicDay;
    /**
     * Both timezone fields start at this value of 25, so an entity whose timezone was never set
     * reports 25 rather than 0.
     */
    private final int DEFAULT_TIME_ZONE = 25; //默认时区为25
    private int timezoneIn15Minutes = DEFAULT_TIME_ZONE;
    private int timeOffsetIn30Minutes = DEFAULT_TIME_ZONE;

    /**
     * This stays null until setW4LapSpeedList is called; nothing in this class creates it.
     */
    private List<W4LapSpeed> w4LapSpeedList;


    public List<W4LapSpeed> getW4LapSpeedList() {
        return w4LapSpeedList;
    }

    public void setW4LapSpeedList(List<W4LapSpeed> w4LapSpeedList) {
        this.w4LapSpeedList = w4LapSpeedList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getEnerge() {
        return energe;
    }

    public void setEnerge(int energe) {
        this.energe = energe;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getLogicDay() {
        return logicDay;
    }

    public int getTimeOffsetIn30Minutes() {
        return timeOffsetIn30Minutes;
    }

    public int getTimezoneIn15Minutes() {
        return timezoneIn15Minutes;
    }

    public void setLogicDay(int logicDay) {
        this.logicDay = logicDay;
    }

    public void setTimeOffsetIn30Minutes(int timeOffsetIn30Minutes) {
        this.timeOffsetIn30Minutes = timeOffsetIn30Minutes;
    }

    public void setTimezoneIn15Minutes(int timezoneIn15Minutes) {
        this.timezoneIn15Minutes = timezoneIn15Minutes;
    }

    /**
     * Only the five stored minute fields are printed. logicDay, the timezone fields and the lap
     * list do not appear.
     */
    @Override
    public String toString() {
        return "DeviceMinuteEntity{" +
                "timestamp=" + timestamp +
                ", step=" + step +
                ", energe=" + energe +
                ", calorie=" + calorie +
                ", distance=" + distance +
                '}';
    }
}
