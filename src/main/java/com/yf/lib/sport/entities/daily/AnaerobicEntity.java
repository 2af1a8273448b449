/*
 * Records one anaerobic training group: its counts, heart rate, training and rest durations,
 * calories and end time. Only the end time is stored; the start time is derived from it, and
 * compareTo orders groups by that derived start.
 */
package com.yf.lib.sport.entities.daily;

import android.support.annotation.NonNull;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class AnaerobicEntity extends IsGson implements Serializable, Comparable<AnaerobicEntity> {

    private int typeCount;
    private int groupCount;

    private int maxHeartRate;
    private int trainingTimeInSecond;
    private int groupIndex;
    private int actionType;
    private long restTimeInSecond;
    private int calorieInCal;

    /**
     * The only stored time point; getStartTimeStampInSecond counts back from it.
     */
    private long endTimeStampInSecond;

    public long getStartTimeStampInSecond() {
        // Counts back from the end over rest and training time; for example end 10000, rest 60 and
        // training 120 give a start of 9820.
        return endTimeStampInSecond - restTimeInSecond - trainingTimeInSecond;
    }

    public void setEndTimeStampInSecond(long endTimeStampInSecond) {
        this.endTimeStampInSecond = endTimeStampInSecond;
    }

    public long getEndTimeStampInSecond() {
        return endTimeStampInSecond;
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

    public int getTrainingTimeInSecond() {
        return trainingTimeInSecond;
    }

    public void setTrainingTimeInSecond(int trainingTime) {
        this.trainingTimeInSecond = trainingTime;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getRestTimeInSecond() {
        return restTimeInSecond;
    }

    public void setRestTimeInSecond(long restTime) {
        this.restTimeInSecond = restTime;
    }

    public int getCalorieInCal() {
        return calorieInCal;
    }

    public void setCalorieInCal(int calorie) {
        this.calorieInCal = calorie;
    }

    @Override
    public int compareTo(@NonNull AnaerobicEntity o) {
        // Sorting a list with this puts groups in order of derived start time, and groups with
        // equal starts compare as 0.
        return Long.valueOf(getStartTimeStampInSecond()).compareTo(o.getStartTimeStampInSecond());
    }
}
