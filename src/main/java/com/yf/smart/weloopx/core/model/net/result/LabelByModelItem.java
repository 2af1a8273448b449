/*
 * Record of one labelled activity segment: time bounds, step count, cadence and speed ranges,
 * distance, calorie and an extension object. Several getters carry a unit in their name while
 * their setters do not, so callers of setCalorie, setDistance, setSpeedAverage, setStartTime and
 * setEndTime must supply the unit the matching getter documents.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.google.gson.annotations.JsonAdapter;
import com.yf.lib.sport.entities.daily.Extension;
import com.yf.lib.util.gson.UglyJsonDeserializer;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class LabelByModelItem extends IsGson {
    long addTime;
    long happendate;
    String labelUuid;
    /**
     * Start and end are timestamps in seconds; for example, a start of 3600 and an end of 5400
     * mark a 30-minute segment.
     */
    long startTime;
    long endTime;
    int step;
    int frequencySlowest;
    int frequencyFastest;
    int frequencyAverage;
    /**
     * Only the average has a documented unit, seconds per kilometre, so a larger value means
     * slower. Fastest and slowest carry no unit in this class.
     */
    int speedSlowest;
    int speedFastest;
    int speedAverage;
    /**
     * Metres. As an int it caps near 2.1 million km.
     */
    int distance;
    /**
     * Small calories, so 250000 here means 250 kcal.
     */
    int calorie;
    /**
     * Mapped by UglyJsonDeserializer instead of default Gson mapping. Defaults to an empty
     * Extension so getExtension is non-null unless setExtension was given null.
     */
    @JsonAdapter(UglyJsonDeserializer.class)
    Extension extension = new Extension();

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * @return 消耗的卡路里，单位小卡(cal)
     */
    public int getCalorieInSmallCal() {
        return calorie;
    }

    /**
     * Takes small calories, the unit getCalorieInSmallCal returns.
     */
    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    /**
     * @return distance 单位米(m)
     */
    public int getDistanceInMeter() {
        return distance;
    }

    /**
     * Takes metres, the unit getDistanceInMeter returns.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * @return endTime 单位秒(s)
     */
    public long getEndTimeInSecond() {
        return endTime;
    }
    /**
     *  @param endTime - 时间戳，单位秒(s)
     */
    public void setEndTime(long endTime) {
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

    public long getHappendate() {
        return happendate;
    }

    public void setHappendate(long happendate) {
        this.happendate = happendate;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    /**
     * @return 单位秒每公里(s/km), 如果是跑步则是配速
     */
    public int getSpeedAverageInSecondPerKm() {
        return speedAverage;
    }

    /**
     * Takes seconds per kilometre, the unit getSpeedAverageInSecondPerKm returns.
     */
    public void setSpeedAverage(int speedAverage) {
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

    /**
     * @return startTime, 时间戳，单位秒(s)
     */
    public long getStartTimeInSecond() {
        return startTime;
    }

    /**
     *  @param startTime, 时间戳，单位秒(s)
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

}
