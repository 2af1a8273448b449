/*
 * Carries the motion figures for one statistics period. These are averages of calories, distance
 * and steps; standardRate and standardDays; a double-valued linkRelative; per-activity totals for
 * running, riding, swimming and anaerobic exercise; total and sport calories; the period's start
 * and end dates; and maxHighValue. Each activity group records a count, distance, time and average
 * speed, and all but the anaerobic group also record calories. The class only stores values and
 * computes no average or total from its other fields, so the producer must keep them consistent.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

/**
 * 运动详细
 */

public class StatisticsMotionDetailEntity extends IsGson {
    /**
     * Defaults to 2, the level StatisticsType gives its week constants. StatisticsEntity's
     * dateLevel defaults to 0, so a detail object built alongside a new StatisticsEntity does not
     * share its level until one is set.
     */
    private int dateLevel = 2;
    private int avgCalorie = 0;
    private int avgDistance = 0;
    private int avgStep = 0;
    private int standardRate = 0;
    /**
     * This is the only double field; every other numeric field is an int.
     */
    private double linkRelative = 0;
    private int runningCalorie = 0;
    private int runningCount = 0;
    private int runningDistance = 0;
    private int runningSpeedAverage = 0;
    private int runningTime = 0;

    private int ridingCalorie = 0;
    private int ridingCount = 0;
    private int ridingDistance = 0;
    private int ridingSpeedAverage = 0;
    private int ridingTime = 0;

    private int swimCalorie = 0;
    private int swimCount = 0;
    private int swimDistance = 0;
    private int swimSpeedAverage = 0;
    private int swimTime = 0;

    /**
     * The anaerobic group has no calorie field, unlike the running, riding and swim groups.
     */
    private int anaerobicCount = 0;
    private int anaerobicDistance = 0;
    private int anaerobicTime = 0;
    private int anaerobicSpeedAverage = 0;

    /**
     * Dates start as empty strings, so their getters return non-null values until a setter is
     * given null.
     */
    private String happenStartDate = "";
    private String happenEndDate = "";

    private int totalCalorie = 0;
    /**
     * Unlike every other counter, this starts at -1, so a fresh instance reports -1 for sport
     * calories until setSportCalorie is called. Code that sums it must handle that value.
     */
    private int sportCalorie = -1;

    private int standardDays = 0;




    /**
     * Starts at zero and is set only through setMaxHighValue; nothing here derives it from the
     * other fields.
     */
    private int maxHighValue = 0;

    /**
     * Setters just assign and do no range checks, so negative counts or distances are stored as
     * given.
     */
    public void setAnaerobicCount(int anaerobicCount) {
        this.anaerobicCount = anaerobicCount;
    }

    public int getAnaerobicCount() {
        return anaerobicCount;
    }

    public void setAnaerobicDistance(int anaerobicDistance) {
        this.anaerobicDistance = anaerobicDistance;
    }

    public int getAnaerobicDistance() {
        return anaerobicDistance;
    }

    public void setAnaerobicSpeedAverage(int anaerobicSpeedAverage) {
        this.anaerobicSpeedAverage = anaerobicSpeedAverage;
    }

    public int getAnaerobicSpeedAverage() {
        return anaerobicSpeedAverage;
    }

    public void setAnaerobicTime(int anaerobicTime) {
        this.anaerobicTime = anaerobicTime;
    }

    public int getAnaerobicTime() {
        return anaerobicTime;
    }

    public void setRunningSpeedAverage(int runningSpeedAverage) {
        this.runningSpeedAverage = runningSpeedAverage;
    }

    public int getRunningSpeedAverage() {
        return runningSpeedAverage;
    }

    public void setRunningCalorie(int runningCalorie) {
        this.runningCalorie = runningCalorie;
    }

    public int getRunningCalorie() {
        return runningCalorie;
    }

    public int getRidingCalorie() {
        return ridingCalorie;
    }

    public void setRidingCalorie(int ridingCalorie) {
        this.ridingCalorie = ridingCalorie;
    }

    public int getRidingSpeedAverage() {
        return ridingSpeedAverage;
    }

    public void setRidingSpeedAverage(int ridingSpeedAverage) {
        this.ridingSpeedAverage = ridingSpeedAverage;
    }

    public void setSwimSpeedAverage(int swimSpeedAverage) {
        this.swimSpeedAverage = swimSpeedAverage;
    }

    public int getSwimSpeedAverage() {
        return swimSpeedAverage;
    }

    public void setSwimDistance(int swimDistance) {
        this.swimDistance = swimDistance;
    }

    public int getSwimDistance() {
        return swimDistance;
    }

    public void setSwimCount(int swimCount) {
        this.swimCount = swimCount;
    }

    public int getSwimCount() {
        return swimCount;
    }

    public void setSwimTime(int swimTime) {
        this.swimTime = swimTime;
    }

    public int getSwimTime() {
        return swimTime;
    }

    public int getSwimCalorie() {
        return swimCalorie;
    }

    public void setSwimCalorie(int swimCalorie) {
        this.swimCalorie = swimCalorie;
    }

    public void setRidingTime(int ridingTime) {
        this.ridingTime = ridingTime;
    }

    public int getRidingTime() {
        return ridingTime;
    }

    public void setRidingDistance(int ridingDistance) {
        this.ridingDistance = ridingDistance;
    }

    public int getRidingCount() {
        return ridingCount;
    }

    public void setRidingCount(int ridingCount) {
        this.ridingCount = ridingCount;
    }

    /**
     * The int field is widened to double on return, so callers get whole numbers; for example, a
     * stored 1500 comes back as 1500.0. The setter still takes an int.
     */
    public double getRidingDistance() {
        return ridingDistance;
    }

    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

    /**
     * The averages are stored, not computed; for example, setting avgStep to 8000 leaves it at
     * 8000 whatever the other totals hold.
     */
    public int getAvgCalorie() {
        return avgCalorie;
    }

    public void setAvgCalorie(int avgCalorie) {
        this.avgCalorie = avgCalorie;
    }

    public int getAvgDistance() {
        return avgDistance;
    }

    public void setAvgDistance(int avgDistance) {
        this.avgDistance = avgDistance;
    }

    public int getAvgStep() {
        return avgStep;
    }

    public void setAvgStep(int avgStep) {
        this.avgStep = avgStep;
    }

    public int getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int standardRate) {
        this.standardRate = standardRate;
    }

    public double getLinkRelative() {
        return linkRelative;
    }

    public void setLinkRelative(double linkRelative) {
        this.linkRelative = linkRelative;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public void setRunningCount(int runningCount) {
        this.runningCount = runningCount;
    }

    /**
     * Same widening as getRidingDistance: the int field comes back as a double, while
     * setRunningDistance takes an int.
     */
    public double getRunningDistance() {
        return runningDistance;
    }

    public void setRunningDistance(int runningDistance) {
        this.runningDistance = runningDistance;
    }

    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    public String getHappenStartDate() {
        return happenStartDate;
    }

    public void setHappenStartDate(String happenStartDate) {
        this.happenStartDate = happenStartDate;
    }

    public String getHappenEndDate() {
        return happenEndDate;
    }

    public void setHappenEndDate(String happenEndDate) {
        this.happenEndDate = happenEndDate;
    }

    public int getStandardDays() {
        return standardDays;
    }

    public void setStandardDays(int standardDays) {
        this.standardDays = standardDays;
    }

    public void setTotalCalorie(int totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public int getSportCalorie() {
        return sportCalorie;
    }

    public void setSportCalorie(int sportCalorie) {
        this.sportCalorie = sportCalorie;
    }

    public void setMaxHighValue(int maxHighValue) {
        this.maxHighValue = maxHighValue;
    }

    public int getMaxHighValue() {
        return maxHighValue;
    }
}
