/*
 * Mutable summary of one sport session kept as plain fields with getters and setters: counts,
 * distance, calories, heart rate, cadence, pace, speed, pool and stroke figures, start and end
 * timestamps and time zones, and two version bytes. Apart from isValid and toString, no method
 * computes anything; each getter returns the field exactly as it was set. The class is
 * Serializable and declares no serialVersionUID, so the runtime derives one from the class shape,
 * and any change to its fields stops older serialized copies from loading.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

public class W4ActivityEntity implements Serializable{
    private int stepCount;//计步 计步总量
    /**
     * getCalorieInSmallCal and setCalorieInSmallCal read and write this field unchanged.
     */
    private int calorieInCal;//卡路里  消耗卡路里总量
    /**
     * A float, unlike the int centimetre lap distance below, so fractional metres are kept.
     */
    private float distanceInMeter;   //运动距离  此项为总距离
    /**
     * Free text; the numeric mode below is stored separately, and nothing here keeps the two in
     * step.
     */
    private String deviceName;  //运动模式：跑步、骑行、游泳等
    /**
     * Separate from oldVersion; this class neither checks nor changes either one.
     */
    private byte version;  //运动数据版本
    private int mode; //上面的那个模式是个string类型的，这个是数字，和上面每种模式都有对应值
    /**
     * Starts at -1 rather than 0; every other numeric field starts at zero.
     */
    private int subMode = -1; //上面那个模式每种情况不同的那个子模式
    private int strokeCount;//挥杆次数
    private int elevationInMeter; //上升海拔总量
    private int declineInMeter; //下降海拔总量
    /**
     * Stored as a plain int; this class gives its values no meaning.
     */
    private int metricInch; //英制或公制
    private int lapDistanceInCm; //分段距离
    private int sportDurationInSecond; //运动时长
    private int lapCount; //平均圈计时数量
    private int avgHeartRatePerMin;//平均心率
    private int hrmVo2max; //vo2max
    private int avgCadence; //平均步频
    private int avgPower; //平均功率W
    /**
     * isValid rejects any entity whose value here is zero or negative, including a newly
     * constructed one.
     */
    private long startTimestampInSecond; //运动起始时间戳
    private long endTimestampInSecond; //运动结束时间戳
    /**
     * Set and read independently of endTimeZoneIn15m.
     */
    private int startTimeZoneIn15m; //运动时区
    private int endTimeZoneIn15m; //运动结束时区
    private int typeCount; //HIIT分类次数
    private int groupCount; //HIIT分类组数：一次=一组
    private int maxHeartRate; //最大心率
    /**
     * Read and written through getPaceInsSecondPerKm and setPaceInsSecondPerKm, not through
     * accessors named after the field.
     */
    private int pace; //配速

    /**
     * Set independently of poolLengthInMeter; no conversion between feet and metres happens in
     * this class.
     */
    private boolean isPoolLengthInFt = false; //泳池英制
    private float poolLengthInMeter;

    private int poseType;//跑步姿势类型
    private int avgStepLength;//平均步幅

    private int maxCadence;//最大步频
    private int minHeartRate; //最小心率
    private int maxPace; //最大配速
    private int avgPace; //平均配速

    /**
     * Integer speeds with no unit fixed in this class, unlike pace, whose accessors state seconds
     * per kilometre.
     */
    private int maxSpeed;
    private int avgSpeed;

    /**
     * Stored as set; maximum and average are not checked against each other here, and the same
     * holds for the SWOLF pair.
     */
    private int maxStrkRateLength; //最大划衣频率
    private int avgStrkRateLength; //平均划衣频率
    private int maxSwolfLength; //最大SWOLF值
    private int avgSwolfLength; //平均SWOLF值

    private byte oldVersion;


    /**
     * Null returns false; otherwise only startTimestampInSecond > 0 decides, and
     * endTimestampInSecond and every other field are ignored. Example: start 0 gives false, start
     * 1 gives true.
     */
    public static boolean isValid(W4ActivityEntity entity) {
        if (entity == null) {
            return false;
        }
        return entity.startTimestampInSecond > 0;
    }

    /**
     * Leaves every field at its default except the two with initialisers, subMode at -1 and
     * isPoolLengthInFt at false.
     */
    public W4ActivityEntity() {

    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * Returns calorieInCal as stored; the method and field names differ, but no unit conversion
     * takes place.
     */
    public int getCalorieInSmallCal() {
        return calorieInCal;
    }

    public void setCalorieInSmallCal(int calorieInCal) {
        this.calorieInCal = calorieInCal;
    }

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public int getSubMode() {
        return subMode;
    }

    /**
     * Any int is accepted, including -1, which restores the initial value.
     */
    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    public int getElevationInMeter() {
        return elevationInMeter;
    }

    public void setElevationInMeter(int elevationInMeter) {
        this.elevationInMeter = elevationInMeter;
    }

    public int getDeclineInMeter() {
        return declineInMeter;
    }

    /**
     * The parameter name differs from the field, but the value is stored as passed.
     */
    public void setDeclineInMeter(int elevationDeclineInMeter) {
        this.declineInMeter = elevationDeclineInMeter;
    }

    public int getMetricInch() {
        return metricInch;
    }

    public void setMetricInch(int metricInch) {
        this.metricInch = metricInch;
    }

    public int getLapDistanceInCm() {
        return lapDistanceInCm;
    }

    public void setLapDistanceInCm(int lapDistanceInCm) {
        this.lapDistanceInCm = lapDistanceInCm;
    }

    public int getSportDurationInSecond() {
        return sportDurationInSecond;
    }

    public void setSportDurationInSecond(int sportDurationInSecond) {
        this.sportDurationInSecond = sportDurationInSecond;
    }

    public int getLapCount() {
        return lapCount;
    }

    public void setLapCount(int lapCount) {
        this.lapCount = lapCount;
    }

    public int getAvgHeartRatePerMin() {
        return avgHeartRatePerMin;
    }

    public void setAvgHeartRatePerMin(int avgHeartRatePerMin) {
        this.avgHeartRatePerMin = avgHeartRatePerMin;
    }

    public int getHrmVo2max() {
        return hrmVo2max;
    }

    public void setHrmVo2max(int hrmVo2max) {
        this.hrmVo2max = hrmVo2max;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public long getStartTimestampInSecond() {
        return startTimestampInSecond;
    }

    /**
     * Setting a positive value here is what makes isValid return true.
     */
    public void setStartTimestampInSecond(long startTimestampInSecond) {
        this.startTimestampInSecond = startTimestampInSecond;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getEndTimestampInSecond() {
        return endTimestampInSecond;
    }

    /**
     * Not checked against startTimestampInSecond; an end before the start is stored as given.
     */
    public void setEndTimestampInSecond(long endTimestampInSecond) {
        this.endTimestampInSecond = endTimestampInSecond;
    }

    public int getStartTimeZoneIn15m() {
        return startTimeZoneIn15m;
    }

    public void setStartTimeZoneIn15m(int startTimeZoneIn15m) {
        this.startTimeZoneIn15m = startTimeZoneIn15m;
    }

    public int getEndTimeZoneIn15m() {
        return endTimeZoneIn15m;
    }

    public void setEndTimeZoneIn15m(int endTimeZoneIn15m) {
        this.endTimeZoneIn15m = endTimeZoneIn15m;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    /**
     * 单位秒/公里
     */
    public int getPaceInsSecondPerKm() {
        return pace;
    }

    /**
     * 单位秒/公里
     */
    public void setPaceInsSecondPerKm(int pace) {
        this.pace = pace;
    }


    public boolean isPoolLengthInFt() {
        return isPoolLengthInFt;
    }

    public void setPoolLengthInFt(boolean poolLengthInFt) {
        isPoolLengthInFt = poolLengthInFt;
    }

    public float getPoolLengthInMeter() {
        return poolLengthInMeter;
    }

    public void setPoolLengthInMeter(float poolLengthInMeter) {
        this.poolLengthInMeter = poolLengthInMeter;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }

    public int getAvgStepLength() {
        return avgStepLength;
    }

    public void setAvgStepLength(int avgStepLength) {
        this.avgStepLength = avgStepLength;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(int maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxStrkRateLength() {
        return maxStrkRateLength;
    }

    public void setMaxStrkRateLength(int maxStrkRateLength) {
        this.maxStrkRateLength = maxStrkRateLength;
    }

    public int getAvgStrkRateLength() {
        return avgStrkRateLength;
    }

    public void setAvgStrkRateLength(int avgStrkRateLength) {
        this.avgStrkRateLength = avgStrkRateLength;
    }

    public int getMaxSwolfLength() {
        return maxSwolfLength;
    }

    public void setMaxSwolfLength(int maxSwolfLength) {
        this.maxSwolfLength = maxSwolfLength;
    }

    public int getAvgSwolfLength() {
        return avgSwolfLength;
    }

    public void setAvgSwolfLength(int avgSwolfLength) {
        this.avgSwolfLength = avgSwolfLength;
    }

    public byte getOldVersion() {
        return oldVersion;
    }

    /**
     * Independent of version; setting one leaves the other unchanged.
     */
    public void setOldVersion(byte oldVersion) {
        this.oldVersion = oldVersion;
    }

    @Override
    public String toString() {
        // Covers only the fields from stepCount through maxHeartRate; pace, pool, pose, step
        // length, maximum cadence, minimum heart rate, pace and speed figures, stroke and SWOLF
        // values and oldVersion are left out, so two entities that differ only in those print the
        // same.
        return "W4ActivityEntity{"
                + "stepCount=" + stepCount
                + ", calorieInCal=" + calorieInCal
                + ", distanceInMeter=" + distanceInMeter
                + ", deviceName='" + deviceName + '\''
                + ", version=" + version
                + ", mode=" + mode
                + ", subMode=" + subMode
                + ", strokeCount=" + strokeCount
                + ", elevationInMeter=" + elevationInMeter
                + ", declineInMeter=" + declineInMeter
                + ", metricInch=" + metricInch
                + ", lapDistanceInCm=" + lapDistanceInCm
                + ", sportDurationInSecond=" + sportDurationInSecond
                + ", lapCount=" + lapCount
                + ", avgHeartRatePerMin=" + avgHeartRatePerMin
                + ", hrmVo2max=" + hrmVo2max
                + ", avgCadence=" + avgCadence
                + ", avgPower=" + avgPower
                + ", startTimestampInSecond=" + startTimestampInSecond
                + ", endTimestampInSecond=" + endTimestampInSecond
                + ", startTimeZoneIn15m=" + startTimeZoneIn15m
                + ", endTimeZoneIn15m=" + endTimeZoneIn15m
                + ", typeCount=" + typeCount
                + ", groupCount=" + groupCount
                + ", maxHeartRate=" + maxHeartRate
                + '}';
    }
}
