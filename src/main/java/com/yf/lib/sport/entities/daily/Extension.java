/*
 * Holds optional extra values attached to a sport record, each a plain field with a getter and
 * setter and no checks on range or sign. The only derived output is getAnaerobicEntity, which
 * copies three of these fields into a new AnaerobicEntity. The class is Serializable and extends
 * IsGson, so every field here, including the two upload settings, is part of its serialized state.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

/**
 * 为运动记录开放扩展数据
 */
public class Extension extends IsGson implements Serializable {
    private int floors;
    private long startTimeStampInSecond;
    private int groupCount;
    private int groupIndex;
    private int actionType;
    private int typeCount;
    /**
     * trainingTime carries no unit in its name, unlike restTimeInSecond beside it, and is an int
     * where the rest time is a long.
     */
    private int trainingTime;
    private long restTimeInSecond;
    private int maxHeartRate;
    private int calorieInCal;
    /**
     * These defaults are written out but equal what Java gives an unset field, so a fresh
     * Extension does not upload app logs and has an upload frequency of 0.
     */
    private boolean uploadAppLogs = false;
    private int uploadFrequency = 0;

    public int getFloors() {
        return floors;
    }

    public void setFloors(int floors) {
        this.floors = floors;
    }

    public long getStartTimeStampInSecond() {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond) {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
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

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public long getRestTimeInSecond() {
        return restTimeInSecond;
    }

    public void setRestTimeInSecond(long restTimeInSecond) {
        this.restTimeInSecond = restTimeInSecond;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getCalorieInCal() {
        return calorieInCal;
    }

    public void setCalorieInCal(int calorieInCal) {
        this.calorieInCal = calorieInCal;
    }

    /**
     * Builds a new AnaerobicEntity on each call from maxHeartRate, groupCount and typeCount only;
     * other fields such as trainingTime and restTimeInSecond are not carried over, and later
     * changes to this Extension do not reach an entity already returned.
     */
    public AnaerobicEntity getAnaerobicEntity() {
        AnaerobicEntity anaerobicEntity = new AnaerobicEntity();
        anaerobicEntity.setMaxHeartRate(maxHeartRate);
        anaerobicEntity.setGroupCount(groupCount);
        anaerobicEntity.setTypeCount(typeCount);

        return anaerobicEntity;
    }

    public int getUploadFrequency() {
        return uploadFrequency;
    }

    public boolean isUploadAppLogs() {
        return uploadAppLogs;
    }

    public void setUploadAppLogs(boolean uploadAppLogs) {
        this.uploadAppLogs = uploadAppLogs;
    }

    public void setUploadFrequency(int uploadFrequency) {
        this.uploadFrequency = uploadFrequency;
    }
}
