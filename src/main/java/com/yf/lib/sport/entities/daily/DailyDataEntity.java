/*
 * Holds one day's data: totals, targets, start and end times, and item lists for calories, steps,
 * sleep, motion and heart rate. Both constructors fill every list with an empty ArrayList, so the
 * lists are non-null until a setter replaces them. The getters and setters pass the list
 * references through as they are, so changes a caller makes to a returned list appear in the
 * entity. Equality and hashing use only happenDate, so entities for the same day count as one in
 * sets and maps.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.util.gson.IsGson;

import java.util.ArrayList;
import java.util.List;

/**
 * 常规数据
 * 相当于缓存某天的数据
 */
public class DailyDataEntity extends IsGson {
    /**
     * Null-safe; an entity from the no-argument constructor has happenDate 0 and stays invalid
     * until a positive date is set.
     */
    public static boolean isValid(DailyDataEntity entity) {
        return entity != null && entity.happenDate > 0;
    }

    /**
     * Starts at Long.MIN_VALUE rather than 0, unlike endTimestampInSecond, so an unset start can
     * be told apart from a zero timestamp.
     */
    private long startTimestampInSecond = Long.MIN_VALUE;
    private long endTimestampInSecond;

    private int stepCount;
    private int calorieInCal;
    private int targetStep;
    private int targetCalorieInCal;
    private int targetMotionTimeInSecond;
    private int motionTimeInSecond;
    private float distanceInMetre;

    /**
     * Package-private, so classes in this package can use these lists directly instead of through
     * the getters.
     */
    List<DailyItemEntity> calorieInCalEntities;
    List<DailyItemEntity> stepCountEntities;
    List<SleepItemEntity> sleepEntities;
    List<DailyItemEntity> motionInSecondEntities;
    List<RateItemEntity> heartRateEntities;
    List<RateDetailEntity> rateDetailEntities;
    private int happenDate;
    /**
     * month and day are set separately; nothing here derives them from happenDate or keeps them in
     * step with it.
     */
    private byte month;
    private byte day;

    public DailyDataEntity() {
        calorieInCalEntities = new ArrayList<>();
        stepCountEntities = new ArrayList<>();
        sleepEntities = new ArrayList<>();
        motionInSecondEntities = new ArrayList<>();
        heartRateEntities = new ArrayList<>();
        rateDetailEntities = new ArrayList<>();
    }

    public DailyDataEntity(int happenDate) {
        // Runs the no-argument constructor first, so the lists are created before the date is
        // stored.
        this();
        this.happenDate = happenDate;
    }

    public List<RateDetailEntity> getRateDetailEntities() {
        return rateDetailEntities;
    }

    public void setRateDetailEntities(List<RateDetailEntity> rateDetailEntities) {
        this.rateDetailEntities = rateDetailEntities;
    }

    /**
     * 活动时间
     *
     * @return
     */
    public int getMotionTimeInSecond() {
        return motionTimeInSecond;
    }

    public void setMotionTimeInSecond(int motionTimeInSecond) {
        this.motionTimeInSecond = motionTimeInSecond;
    }

    public int getHappenDate() {
        return happenDate;
    }

    /**
     * equals and hashCode use happenDate, so changing it while the entity is in a hash-based
     * collection leaves it under the old hash.
     */
    public void setHappenDate(int day) {
        this.happenDate = day;
    }

    /**
     * 总步数
     */
    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int totalStepCount) {
        this.stepCount = totalStepCount;
    }

    /**
     * 总卡路里(单位小卡)
     *
     * @return
     */
    public int getCalorieInCal() {
        return calorieInCal;
    }

    public void setCalorieInCal(int totalCalorieInCal) {
        this.calorieInCal = totalCalorieInCal;
    }

    /**
     * 目标步数（单位:步）
     *
     * @return
     */
    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    /**
     * 目标卡路里(单位小卡)
     *
     * @return
     */
    public int getTargetCalorieInCal() {
        return targetCalorieInCal;
    }

    public void setTargetCalorieInCal(int targetCalorieInCal) {
        this.targetCalorieInCal = targetCalorieInCal;
    }

    /**
     * 目标活动时长（单位:秒）
     *
     * @return
     */
    public int getTargetMotionTimeInSecond() {
        return targetMotionTimeInSecond;
    }

    public void setTargetMotionTimeInSecond(int targetMotionTimeInSecond) {
        this.targetMotionTimeInSecond = targetMotionTimeInSecond;
    }

    /**
     * 总距离
     *
     * @return
     */
    public float getDistanceInMetre() {
        return distanceInMetre;
    }

    public void setDistanceInMetre(float distanceInMetre) {
        this.distanceInMetre = distanceInMetre;
    }

    /**
     * 起始时间（UTC）
     *
     * @return
     */
    public long getStartTimestampInSecond() {
        return startTimestampInSecond;
    }

    public void setStartTimestampInSecond(long startTimestampInSecond) {
        this.startTimestampInSecond = startTimestampInSecond;
    }

    /**
     * 结束时间（UTC）
     *
     * @return
     */
    public long getEndTimestampInSecond() {
        return endTimestampInSecond;
    }

    public void setEndTimestampInSecond(long endTimestampInSecond) {
        this.endTimestampInSecond = endTimestampInSecond;
    }

    /**
     * 时间戳、卡路里
     *
     * @return
     */
    public List<DailyItemEntity> getCalorieInCalEntities() {
        return calorieInCalEntities;
    }

    public void setCalorieInCalEntities(List<DailyItemEntity> calorieInCalEntities) {
        // Stores the given reference, which may be null; the constructor's non-null guarantee no
        // longer holds after that.
        this.calorieInCalEntities = calorieInCalEntities;
    }

    public List<DailyItemEntity> getStepCountEntities() {
        return stepCountEntities;
    }

    public void setStepCountEntities(List<DailyItemEntity> stepCountEntities) {
        this.stepCountEntities = stepCountEntities;
    }


    public List<SleepItemEntity> getSleepEntities() {
        return sleepEntities;
    }

    public void setSleepEntities(List<SleepItemEntity> sleepEntities) {
        this.sleepEntities = sleepEntities;
    }

    public List<DailyItemEntity> getMotionInSecondEntities() {
        return motionInSecondEntities;
    }

    public void setMotionInSecondEntities(List<DailyItemEntity> motionInSecondEntities) {
        this.motionInSecondEntities = motionInSecondEntities;
    }

    public List<RateItemEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<RateItemEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    @Override
    public boolean equals(Object obj) {
        // Only happenDate is compared, so two entities for the same day are equal whatever totals
        // or lists they hold.
        return obj != null && obj instanceof DailyDataEntity && happenDate ==
                ((DailyDataEntity) obj).getHappenDate();
    }

    @Override
    public int hashCode() {
        // Uses happenDate itself as the hash, consistent with equals.
        return happenDate;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }
}
