/*
 * Plain data holder for one lap or segment record. It carries distance, duration and rest time, a
 * record timestamp, cadence, heart-rate and power figures, swim pose, pace, a group number and
 * running totals. Every field is private and reached only through getters and setters. The class
 * does no parsing or arithmetic, so derived values such as the running totals must be computed by
 * whoever fills it, and toString reports only part of the state.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

public class W4LapSpeedEntity implements Serializable {

    private int version;
    private int distanceInCm;       //距离，单位厘米
    private int durationInSecond;   //距离对应的时间
    /**
     * Held as a long, unlike durationInSecond, which is an int.
     */
    private long restTimeInSecond;  //休息时间，单位秒
    private long recordUtcInSecond; //record的时间戳
    /**
     * Position of the record; this class neither checks nor orders it.
     */
    private int index;
    private int calorieInCal;
    private int avgCadence;
    private int avgHeartRate;
    private int maxHeartRate;
    private int avgPower;
    private int poseType;
    private int pace;
    private int shakeCount;

    /**
     * Group number the record belongs to, not checked against index here.
     */
    private int groupIndex;  //组块分组
    private int curTotalDistanceInCm;         //累积数据 把所有的lap距离相加，不仅仅是 distanceInCm
    private int curTotalDurationInSecond;     //累积数据 把所有的lap时间相加，不仅仅是 durationInSecond

    private int actualDurationInSecond;         //实际的时间数据

    public int getVersion() {
        return version;
    }

    public int getDistanceInCm() {
        return distanceInCm;
    }

    public void setVersion(int version) {
        this.version = version;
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

    /**
     * Declared among the accessors and reached only through getTrainingTimeInSecond and
     * setTrainingTimeInSecond.
     */
    private int trainingTimeInSecond;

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

    /**
     * Stored as given, so the caller supplies the running sum, e.g. laps of 40000 cm and 40000 cm
     * give 80000 on the second lap.
     */
    public void setCurTotalDistanceInCm(int curTotalDistanceInCm) {
        this.curTotalDistanceInCm = curTotalDistanceInCm;
    }

    public int getCurTotalDurationInSecond() {
        return curTotalDurationInSecond;
    }

    /**
     * Stored as given, e.g. laps of 300 and 310 seconds give 610 on the second lap.
     */
    public void setCurTotalDurationInSecond(int curTotalDurationInSecond) {
        this.curTotalDurationInSecond = curTotalDurationInSecond;
    }

    public int getActualDurationInSecond() {
        return actualDurationInSecond;
    }

    public void setActualDurationInSecond(int actualDurationInSecond) {
        this.actualDurationInSecond = actualDurationInSecond;
    }

    @Override
    public String toString() {
        // Leaves out groupIndex, trainingTimeInSecond, both running totals and
        // actualDurationInSecond.
        return "W4LapSpeedEntity{" +
                "version=" + version +
                ", distanceInCm=" + distanceInCm +
                ", durationInSecond=" + durationInSecond +
                ", restTimeInSecond=" + restTimeInSecond +
                ", recordUtcInSecond=" + recordUtcInSecond +
                ", index=" + index +
                ", calorieInCal=" + calorieInCal +
                ", avgCadence=" + avgCadence +
                ", avgHeartRate=" + avgHeartRate +
                ", maxHeartRate=" + maxHeartRate +
                ", avgPower=" + avgPower +
                ", poseType=" + poseType +
                ", pace=" + pace +
                ", shakeCount=" + shakeCount +
                '}';
    }
}
