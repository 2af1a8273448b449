/*
 * Summarises one swim session: version bytes, start timestamp, total and moving time, calories,
 * average speed, lap count, pool length, stroke style and device name. All fields are public and
 * also have getters and setters, so both paths touch the same state. Unlike the other sport
 * entities, it extends IsGson without implementing Serializable.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.gson.IsGson;

/**
 * 游泳运动汇总信息
 */
public class SwimSummaryEntity extends IsGson {
    /**
     * The byte and short fields make callers cast when setting, and a cast from a larger value
     * wraps around.
     */
    public byte version; //version
    public byte originVersion; //origin version
    public long timestampInSecond;//when swim,timestamp
    public int totalTimeInSecond; //total Time Of the swim
    public int movingTimeInSecond; //moving time
    public int calorieInKcal;  //calorie
    /**
     * A short holds at most 32767, so the average speed must fit that range.
     */
    public short speedIn100m; //average speed /s
    /**
     * Also a short, so at most 32767 laps can be recorded.
     */
    public short lapCount;
    public int poolLengthInMetre;
    public byte poseType;
    /**
     * Stays null until set; it is the only reference-type field here.
     */
    public String deviceName;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getOriginVersion() {
        return originVersion;
    }

    public void setOriginVersion(byte originVersion) {
        this.originVersion = originVersion;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getTotalTimeInSecond() {
        return totalTimeInSecond;
    }

    public void setTotalTimeInSecond(int totalTimeInSecond) {
        this.totalTimeInSecond = totalTimeInSecond;
    }

    public int getMovingTimeInSecond() {
        return movingTimeInSecond;
    }

    public void setMovingTimeInSecond(int movingTimeInSecond) {
        this.movingTimeInSecond = movingTimeInSecond;
    }

    public int getCalorieInKcal() {
        return calorieInKcal;
    }

    public void setCalorieInKcal(int calorieInKcal) {
        this.calorieInKcal = calorieInKcal;
    }

    public short getSpeedIn100m() {
        return speedIn100m;
    }

    public void setSpeedIn100m(short speedIn100m) {
        this.speedIn100m = speedIn100m;
    }

    public short getLapCount() {
        return lapCount;
    }

    public void setLapCount(short lapCount) {
        this.lapCount = lapCount;
    }

    public int getPoolLengthInMetre() {
        return poolLengthInMetre;
    }

    public void setPoolLengthInMetre(int poolLengthInMetre) {
        this.poolLengthInMetre = poolLengthInMetre;
    }

    public byte getPoseType() {
        return poseType;
    }

    public void setPoseType(byte poseType) {
        this.poseType = poseType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
