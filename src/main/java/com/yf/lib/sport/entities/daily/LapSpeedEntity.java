/*
 * Carries the figures for one lap or segment of a sport record: timing, distance, calories,
 * averages of cadence, heart rate and power, and running totals since the start. Every member is a
 * plain field with a getter and setter; nothing is computed or checked, so callers must keep
 * related values such as the per-lap and cumulative distance consistent themselves. Extending
 * IsGson and implementing Serializable puts all these fields in the object's serialized form.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class LapSpeedEntity extends IsGson implements Serializable {
    /**
     * Stored as given; nothing here reads it to change how the other fields are treated.
     */
    private int version;
    private long recordUtcInSecond;
    private int index;
    private int calorieInCal;
    private int avgCadence;
    private int avgHeartRate;
    private int avgPower;
    private int poseType;
    private int pace;
    private int maxHeartRate;
    private int trainingTimeInSecond;
    /**
     * Rest time is a long while trainingTimeInSecond is an int, so summing the two yields a long.
     */
    private long restTimeInSecond;
    private int shakeCount;
    /**
     * Distance of this lap alone, unlike curTotalDistanceInCm; as an int of centimetres it tops
     * out at 2,147,483,647 cm, about 21,474 km.
     */
    private int distanceInCm;
    /**
     * Duration of this lap alone, as opposed to curTotalDurationInSecond; an int of seconds
     * reaches about 68 years before overflowing.
     */
    private int durationInSecond;
    private int groupIndex;
    /**
     * 从开始到现在的总距离
     */
    private int curTotalDistanceInCm;
    /**
     * 从开始到现在的总时间
     */
    private int curTotalDurationInSecond;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDistanceInCm() {
        return distanceInCm;
    }

    public void setDistanceInCm(int distanceInCm) {
        this.distanceInCm = distanceInCm;
    }

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public long getRecordUtcInSecond() {
        return recordUtcInSecond;
    }

    public void setRecordUtcInSecond(long recordUtcInSecond) {
        this.recordUtcInSecond = recordUtcInSecond;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCalorieInCal() {
        return calorieInCal;
    }

    public void setCalorieInCal(int calorieInCal) {
        this.calorieInCal = calorieInCal;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getTrainingTimeInSecond() {
        return trainingTimeInSecond;
    }

    public void setTrainingTimeInSecond(int trainingTimeInSecond) {
        this.trainingTimeInSecond = trainingTimeInSecond;
    }

    public long getRestTimeInSecond() {
        return restTimeInSecond;
    }

    public void setRestTimeInSecond(long restTimeInSecond) {
        this.restTimeInSecond = restTimeInSecond;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getCurTotalDistanceInCm() {
        return curTotalDistanceInCm;
    }

    public void setCurTotalDistanceInCm(int curTotalDistanceInCm) {
        this.curTotalDistanceInCm = curTotalDistanceInCm;
    }

    public int getCurTotalDurationInSecond() {
        return curTotalDurationInSecond;
    }

    public void setCurTotalDurationInSecond(int curTotalDurationInSecond) {
        this.curTotalDurationInSecond = curTotalDurationInSecond;
    }
}
