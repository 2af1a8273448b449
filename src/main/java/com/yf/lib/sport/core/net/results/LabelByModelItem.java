/*
 * One sport label record from the server, with its time span, distance, calorie, step, cadence and
 * speed figures. The accessor names give the unit each value is read in, such as seconds for start
 * and end times, meters for distance and 15-minute steps for timezones. All fields are plain
 * values with matching getters and setters.
 */
package com.yf.lib.sport.core.net.results;

import com.yf.lib.util.gson.IsGson;

public class LabelByModelItem extends IsGson {
    private long addTime;//时间
    /**
     * Read and written through the InSmallCal accessors, so callers treat the value as small
     * calories.
     */
    private int calorie;//卡路里
    /**
     * Exposed in meters through the InMeter accessors.
     */
    private int distance;//距离
    /**
     * Exposed in seconds, as is startTime below.
     */
    private long endTime;//结束时间
    private int frequencyAverage; //平均步频
    private int frequencyFastest; //最快步频
    private int frequencySlowest; //最慢步频
    /**
     * Read and written through the WeLoopDayInYyyyMmDd accessors, so the long holds a day written
     * as year, month and day digits.
     */
    private long happenDate;
    private String labelUuid;
    /**
     * Exposed in seconds per kilometer, so a larger value means a slower pace; for example, 300
     * means five minutes per kilometer.
     */
    private int speedAverage; //平均速度
    /**
     * Only the average speed has a unit in its accessor names; the fastest and slowest accessors
     * name none.
     */
    private int speedFastest; //最快速度
    private int speedSlowest; //最慢速度
    private long startTime;
    private int step  ;

    /**
     * Both timezones are read in 15-minute steps, so 32 stands for an offset of 32 × 15 = 480
     * minutes, which is eight hours.
     */
    private int   endTimezone ;   //结束时区
    private int   startTimezone ;  //开始时区
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getCalorieInSmallCal() {
        return calorie;
    }

    public void setCalorieInSmallCal(int calorie) {
        this.calorie = calorie;
    }

    public int getDistanceInMeter() {
        return distance;
    }

    public void setDistanceInMeter(int distance) {
        this.distance = distance;
    }

    public long getEndTimeInSecond() {
        return endTime;
    }

    public void setEndTimeInSecond(long endTime) {
        this.endTime = endTime;
    }

    public int getFrequencyAverage() {
        return frequencyAverage;
    }

    public void setFrequencyAverage(int frequencyAverage) {
        this.frequencyAverage = frequencyAverage;
    }

    public int getFrequencyFastest() {
        return frequencyFastest;
    }

    public void setFrequencyFastest(int frequencyFastest) {
        this.frequencyFastest = frequencyFastest;
    }

    public int getFrequencySlowest() {
        return frequencySlowest;
    }

    public void setFrequencySlowest(int frequencySlowest) {
        this.frequencySlowest = frequencySlowest;
    }

    public long getWeLoopDayInYyyyMmDd() {
        return happenDate;
    }

    public void setWeLoopDayInYyyyMmDd(long weLoopDay) {
        this.happenDate = weLoopDay;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    public int getSpeedAverageInSecondPerKm() {
        return speedAverage;
    }

    public void setSpeedAverageInSecondPerKm(int speedAverage) {
        this.speedAverage = speedAverage;
    }

    public int getSpeedFastest() {
        return speedFastest;
    }

    public void setSpeedFastest(int speedFastest) {
        this.speedFastest = speedFastest;
    }

    public int getSpeedSlowest() {
        return speedSlowest;
    }

    public void setSpeedSlowest(int speedSlowest) {
        this.speedSlowest = speedSlowest;
    }

    public long getStartTimeInSecond() {
        return startTime;
    }

    public void setStartTimeInSecond(long startTime) {
        this.startTime = startTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setEndTimezoneIn15Minutes(int endTimezone) {
        this.endTimezone = endTimezone;
    }

    public int getEndTimezoneIn15Minutes() {
        return endTimezone;
    }

    public void setStartTimezoneIn15Minutes(int startTimezone) {
        this.startTimezone = startTimezone;
    }

    public int getStartTimezoneIn15Minutes() {
        return startTimezone;
    }
}
