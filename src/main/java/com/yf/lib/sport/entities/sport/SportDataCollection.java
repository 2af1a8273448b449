/*
 * Gathers the data of several sport records into one object: a list of records plus shared lists
 * of GPS points and of frequency series (heart rate, stroke, step, bicycle and trust level). Each
 * series also has a "current" entity slot. Two filter methods return the items of a list whose
 * timestamp falls in a half-open UTC second range. The class only holds data; callers fill the
 * lists and set the current slots.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.util.gson.IsGson;

import java.util.ArrayList;
import java.util.List;

/**
 * 对于SportDataEntity的集合，抽象出涵盖所有SportDataEntity实体信息的集合实例
 */
public class SportDataCollection extends IsGson {

    /**
     * Every list starts empty, so its getter returns a non-null list unless a setter has replaced
     * it with null.
     */
    private List<GpsItemEntity> gpsItemEntities = new ArrayList<>(); //多运动数据集合
    private List<FrequencyEntity> dynamicHeartRateEntities = new ArrayList<>(); //多运动数据集合
    private List<FrequencyEntity> strokeFrequencyEntities = new ArrayList<>(); //多运动数据集合
    private List<FrequencyEntity> stepFrequencyEntities = new ArrayList<>(); //多运动数据集合
    private List<FrequencyEntity> bicycleFrequencyEntities = new ArrayList<>(); //多运动数据集合
    private List<SportDataEntity> sportDataEntities = new ArrayList<>(); //多运动数据集合
    private List<FrequencyEntity> trustLevelEntities = new ArrayList<>(); //多运动数据集合


    /**
     * The current slots start null and are only changed through their setters; nothing here links
     * them to the lists above.
     */
    private SportDataEntity curSportDataEntity;
    private FrequencyEntity curDynamicHeartRate;
    private FrequencyEntity curStrokeFrequency;
    private FrequencyEntity curStepFrequency;
    private FrequencyEntity curBicycleFrequency;
    private FrequencyEntity curTrustLevel;


    /**
     * The live list is returned, not a copy, so changes made by the caller change this collection.
     */
    public List<FrequencyEntity> getTrustLevelEntities() {
        return trustLevelEntities;
    }

    public void setTrustLevelEntities(List<FrequencyEntity> trustLevelEntities) {
        this.trustLevelEntities = trustLevelEntities;
    }

    public FrequencyEntity getCurTrustLevel() {
        return curTrustLevel;
    }

    public void setCurTrustLevel(FrequencyEntity curTrustLevel) {
        this.curTrustLevel = curTrustLevel;
    }

    public FrequencyEntity getCurDynamicHeartRate() {
        return curDynamicHeartRate;
    }

    public void setCurDynamicHeartRate(FrequencyEntity curDynamicHeartRate) {
        this.curDynamicHeartRate = curDynamicHeartRate;
    }

    public FrequencyEntity getCurStrokeFrequency() {
        return curStrokeFrequency;
    }

    public void setCurStrokeFrequency(FrequencyEntity curStrokeFrequency) {
        this.curStrokeFrequency = curStrokeFrequency;
    }

    public FrequencyEntity getCurStepFrequency() {
        return curStepFrequency;
    }

    public void setCurStepFrequency(FrequencyEntity curStepFrequency) {
        this.curStepFrequency = curStepFrequency;
    }

    public FrequencyEntity getCurBicycleFrequency() {
        return curBicycleFrequency;
    }

    public void setCurBicycleFrequency(FrequencyEntity curBicycleFrequency) {
        this.curBicycleFrequency = curBicycleFrequency;
    }

    /**
     * The filter keeps points with start <= timestamp < end. For start 100 and end 160, points at
     * 100 and 159 are kept and a point at 160 is dropped. A new list is returned and the stored
     * list is left unchanged.
     */
    public List<GpsItemEntity> getGpsItemEntitiesByUTC(long startUTCSeconds, long endUTCSeconds) {
        List<GpsItemEntity> result = new ArrayList<>();
        for (GpsItemEntity gpsItemEntity : gpsItemEntities) {
            if (gpsItemEntity.getTimestampInSecond() >= startUTCSeconds &&
                    gpsItemEntity.getTimestampInSecond() < endUTCSeconds) {
                result.add(gpsItemEntity);
            }
        }
        return result;
    }

    /**
     * The same half-open test applies to any frequency list passed in, such as
     * getStepFrequencyEntities(). A null argument throws NullPointerException when the loop
     * starts.
     */
    public List<FrequencyEntity> getFrequencyEntitiesByUTC(List<FrequencyEntity> frequencyEntities, long startUTCSeconds, long endUTCSeconds) {
        List<FrequencyEntity> result = new ArrayList<>();
        for (FrequencyEntity frequencyEntity : frequencyEntities) {
            if (frequencyEntity.getTimestampInSecond() >= startUTCSeconds &&
                    frequencyEntity.getTimestampInSecond() < endUTCSeconds) {
                result.add(frequencyEntity);
            }
        }
        return result;
    }

    /**
     * There is no link between this slot and sportDataEntities; setting it does not add it to the
     * list.
     */
    public SportDataEntity getCurSportDataEntity() {
        return curSportDataEntity;
    }

    public void setCurSportDataEntity(SportDataEntity curSportDataEntity) {
        this.curSportDataEntity = curSportDataEntity;
    }

    public List<SportDataEntity> getSportDataEntities() {
        return sportDataEntities;
    }

    public void setSportDataEntities(List<SportDataEntity> sportDataEntities) {
        this.sportDataEntities = sportDataEntities;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<FrequencyEntity> getDynamicHeartRateEntities() {
        return dynamicHeartRateEntities;
    }

    public void setDynamicHeartRateEntities(List<FrequencyEntity> dynamicHeartRateEntities) {
        this.dynamicHeartRateEntities = dynamicHeartRateEntities;
    }

    public List<FrequencyEntity> getStrokeFrequencyEntities() {
        return strokeFrequencyEntities;
    }

    public void setStrokeFrequencyEntities(List<FrequencyEntity> strokeFrequencyEntities) {
        this.strokeFrequencyEntities = strokeFrequencyEntities;
    }

    public List<FrequencyEntity> getStepFrequencyEntities() {
        return stepFrequencyEntities;
    }

    public void setStepFrequencyEntities(List<FrequencyEntity> stepFrequencyEntities) {
        this.stepFrequencyEntities = stepFrequencyEntities;
    }

    public List<FrequencyEntity> getBicycleFrequencyEntities() {
        return bicycleFrequencyEntities;
    }

    public void setBicycleFrequencyEntities(List<FrequencyEntity> bicycleFrequencyEntities) {
        this.bicycleFrequencyEntities = bicycleFrequencyEntities;
    }
}
