/*
 * Holds one cycling session's totals (start and end times, calories, distance, duration, altitude
 * range, descent and climb) plus per-sample heart-rate, elevation and GPS point lists. Every
 * method is a plain getter or setter with no checks, so zero, negative or null values are stored
 * as given.
 */
package com.yf.lib.strava.entities;

import java.util.List;

/**
 * 骑行运动数据实体
 */
public class CyclingEntity extends UploadBaseEntity {

    /** 起始时间戳（Linux时间戳 精确到1s） */
    private long startTimestamp;

    /** 结束时间戳 */
    private long endTimestamp;

    /** 总卡里（小卡） */
    private int calorie;

    /** 总里程（米） */
    private float distance;

    /** 运动总时长 */
    private int sportTime;

    /** 最高海拔 */
    private double highestAltitude;

    /** 最低海拔 */
    private double lowestAltitude;

    /** 下坡海拔 */
    private int catabaticAltitude;

    /** 攀爬海拔 */
    private int climbingAltitude;

    /** 心率耗时信息 */
    private List<Integer> heartrates;

    /** 海拔耗时信息 */
    private List<Integer> elevation;

    /** GPS信息 */
    private List<GpsEntity> gpsItemEntities;

    /**
     * Stores the caller's list reference, not a copy, so later edits to that list show through the
     * getter; null is accepted.
     */
    public void setGpsItemEntities(List<GpsEntity> gpsItemEntities){
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<GpsEntity> getGpsItemEntities(){
        return this.gpsItemEntities;
    }

    /**
     * Backed by startTimestamp, which the field note gives in whole seconds; nothing here checks
     * it against the end timestamp.
     */
    public long getStartTimestampInSecond() {
        return startTimestamp;
    }

    public void setStartTimestampInSecond(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * Distance is a float in metres, so large totals lose fractional precision because a float
     * keeps only about seven significant digits.
     */
    public float getDistanceInMeter() {
        return distance;
    }

    public int getCalorieInSmallCal() {
        return calorie;
    }

    public long getEndTimestampInSecond() {
        return endTimestamp;
    }

    public void setEndTimestampInSecond(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setCalorieInSmallCal(int calorie) {
        this.calorie = calorie;
    }

    public void setDistanceInMeter(float distance) {
        this.distance = distance;
    }

    public int getSportTime() {
        return sportTime;
    }

    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    /**
     * Highest and lowest altitude are doubles, while the descent and climb totals are ints, so
     * those totals hold whole units only.
     */
    public double getHighestAltitude() {
        return highestAltitude;
    }

    public void setHighestAltitude(double highestAltitude) {
        this.highestAltitude = highestAltitude;
    }

    public double getLowestAltitude() {
        return lowestAltitude;
    }

    public void setLowestAltitude(double lowestAltitude) {
        this.lowestAltitude = lowestAltitude;
    }

    public int getCatabaticAltitude() {
        return catabaticAltitude;
    }

    public void setCatabaticAltitude(int catabaticAltitude) {
        this.catabaticAltitude = catabaticAltitude;
    }

    public int getClimbingAltitude() {
        return climbingAltitude;
    }

    public void setClimbingAltitude(int climbingAltitude) {
        this.climbingAltitude = climbingAltitude;
    }

    /**
     * The heart-rate and elevation lists are returned as stored, without copying, and are null if
     * never set.
     */
    public List<Integer> getHeartrates() {
        return heartrates;
    }

    public void setHeartrates(List<Integer> heartrates) {
        this.heartrates = heartrates;
    }

    public List<Integer> getElevation() {
        return elevation;
    }

    public void setElevation(List<Integer> elevation) {
        this.elevation = elevation;
    }

}
