/*
 * Statistics reply for motion data over the period kept in the base class. It holds whole-period
 * totals, averages, per-sport summaries for running, riding, swimming and an anaerobic group, and
 * a list of MotionItemEntity records. Every number starts at zero and the list starts empty, so a
 * reply that leaves out any part reads as zero or an empty list rather than null. Each getter and
 * setter touches exactly one field. Nothing here computes one value from another or checks them
 * against each other, so totals, averages and the list hold whatever was stored.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;

import java.util.ArrayList;

/**
 * 运动统计
 *
 */
public class MotionStatisticsResult extends BaseStatisticsResult {

    /**
     * The only double in the class; every other figure is an int, so any fractional value must be
     * rounded before it reaches those setters.
     */
    private double linkRelative = 0.0;
    private int totalCalorie = 0;
    private int totalDistance = 0;

    /**
     * Whole-period totals; they are stored independently and nothing keeps them consistent with
     * dataList or with the averages.
     */
    private int totalGoal = 0;
    private int totalStep = 0;
    private int avgCalorie = 0;

    /**
     * Averages kept as whole numbers; no division happens here, so a recordCount of zero causes no
     * error and they simply stay 0.
     */
    private int avgDistance = 0;
    private int avgStep = 0;
    private int recordCount = 0;//记录总数

    /**
     * Riding summary: count, distance, average speed, time and calorie. Running and swimming below
     * use the same layout, and the anaerobic group has count, distance, time and average speed.
     */
    private int ridingCalorie = 0;
    private int ridingCount = 0;
    private int ridingDistance = 0;
    private int ridingSpeedAverage = 0;
    private int ridingTime = 0;

    private int runningCalorie = 0;
    private int runningCount = 0;
    private int runningDistance = 0;
    private int runningSpeedAverage = 0;
    private int runningTime = 0;
    /**
     * Days meeting the standard and the matching rate, both stored exactly as given.
     */
    private int standardDays = 0;
    private int standardRate = 0;

    /**
     * Starts as an empty list so getDataList returns a list even when the reply has no items; it
     * becomes null only if setDataList is passed null.
     */
    private ArrayList<MotionItemEntity> dataList = new ArrayList<>();


    /**
     * An int code stored as given; nothing in this class reads or interprets its values.
     */
    private int status = 0;

    private int swimCalorie = 0;
    private int swimCount = 0;
    private int swimDistance = 0;
    private int swimSpeedAverage = 0;
    private int swimTime = 0;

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

    /**
     * sportCalorie is a separate figure and is not summed from the running, riding or swimming
     * calorie fields here.
     */
    private int sportCalorie = 0;
    private int anaerobicCount = 0;
    private int anaerobicDistance = 0;
    private int anaerobicTime = 0;
    private int anaerobicSpeedAverage = 0;

    public void setSportCalorie(int sportCalorie) {
        this.sportCalorie = sportCalorie;
    }

    public int getSportCalorie() {
        return sportCalorie;
    }

    public void setRunningSpeedAverage(int runningSpeedAverage) {
        this.runningSpeedAverage = runningSpeedAverage;
    }

    public int getRunningSpeedAverage() {
        return runningSpeedAverage;
    }

    public void setRidingCount(int ridingCount) {
        this.ridingCount = ridingCount;
    }

    public int getRidingCount() {
        return ridingCount;
    }

    public void setRidingDistance(int ridingDistance) {
        this.ridingDistance = ridingDistance;
    }

    public int getRidingDistance() {
        return ridingDistance;
    }

    public void setRidingTime(int ridingTime) {
        this.ridingTime = ridingTime;
    }

    public int getRidingTime() {
        return ridingTime;
    }

    public void setRidingSpeedAverage(int ridingSpeedAverage) {
        this.ridingSpeedAverage = ridingSpeedAverage;
    }

    public int getRidingSpeedAverage() {
        return ridingSpeedAverage;
    }


    public double getLinkRelative() {
        return linkRelative;
    }

    public void setLinkRelative(double linkRelative) {
        this.linkRelative = linkRelative;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(int totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalGoal() {
        return totalGoal;
    }

    public void setTotalGoal(int totalGoal) {
        this.totalGoal = totalGoal;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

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

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public void setRunningCount(int runningCount) {
        this.runningCount = runningCount;
    }

    public int getRunningDistance() {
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

    public int getStandardDays() {
        return standardDays;
    }

    public void setStandardDays(int standardDays) {
        this.standardDays = standardDays;
    }

    public int getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int standardRate) {
        this.standardRate = standardRate;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this result.
     */
    public ArrayList<MotionItemEntity> getDataList() {
        return dataList;
    }

    /**
     * Replaces the reference rather than copying the items, so the caller's list and this result
     * then share one object.
     */
    public void setDataList(ArrayList<MotionItemEntity> dataList) {
        this.dataList = dataList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSwimCalorie(int swimCalorie) {
        this.swimCalorie = swimCalorie;
    }

    public int getSwimCalorie() {
        return swimCalorie;
    }

    public void setSwimCount(int swimCount) {
        this.swimCount = swimCount;
    }

    public int getSwimCount() {
        return swimCount;
    }

    public void setSwimDistance(int swimDistance) {
        this.swimDistance = swimDistance;
    }

    public int getSwimDistance() {
        return swimDistance;
    }

    public void setSwimSpeedAverage(int swimSpeedAverage) {
        this.swimSpeedAverage = swimSpeedAverage;
    }

    public int getSwimSpeedAverage() {
        return swimSpeedAverage;
    }

    public void setSwimTime(int swimTime) {
        this.swimTime = swimTime;
    }

    public int getSwimTime() {
        return swimTime;
    }

    /**
     * The running and riding calorie accessors sit apart from the rest of their groups; like the
     * others they only store and return the value.
     */
    public void setRunningCalorie(int runningCalorie) {
        this.runningCalorie = runningCalorie;
    }

    public int getRunningCalorie() {
        return runningCalorie;
    }

    public void setRidingCalorie(int ridingCalorie) {
        this.ridingCalorie = ridingCalorie;
    }

    public int getRidingCalorie() {
        return ridingCalorie;
    }

}
