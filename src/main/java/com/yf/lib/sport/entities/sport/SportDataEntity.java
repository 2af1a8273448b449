/*
 * Describes one sport session: an ActivityEntity header plus time series of GPS points, SPM
 * values, lap speeds, frequency series, status entries and swim laps, and a version code. init
 * gives a fresh entity empty lists for some fields and attaches the header. Two entities count as
 * equal when their headers share a start timestamp and device name. It extends IsGson and is
 * Serializable.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportDataEntity extends IsGson implements Serializable {
    /**
     * Every list field is null until init or a setter assigns it.
     */
    private List<Integer> spmEntities;
    private List<GpsItemEntity> gpsItemEntities;
    private List<LapSpeedEntity> lapSpeedEntities;
    private List<FrequencyEntity> dynamicHeartRateEntities; //多运动数据集合
    private List<FrequencyEntity> strokeFrequencyEntities; //多运动数据集合
    private List<FrequencyEntity> stepFrequencyEntities; //多运动数据集合
    private List<FrequencyEntity> bicycleFrequencyEntities; //多运动数据集合
    private List<FrequencyEntity> speedInKMPer100hEntities; //多运动数据集合 单位 公里/100小时
    private List<FrequencyEntity> altitudeInMeterEntities; //多运动数据集合
    private List<FrequencyEntity> trustLevelEntities; //多运动数据集合
    private ActivityEntity activityEntity; //多运动头部实体
    private List<SportStatusEntity> sportStatusEntities; //多运动状态实体
    private List<SwimLapEntity> swimLapEntities; //游泳
    /**
     * This defaults to 0; nothing in this class changes it apart from the setter.
     */
    private long versionCode; //版本号

    public List<FrequencyEntity> getSpeedInKMPer100hEntities() {
        return speedInKMPer100hEntities;
    }

    public void setSpeedInKMPer100hEntities(List<FrequencyEntity> speedInKMPer100hEntities) {
        this.speedInKMPer100hEntities = speedInKMPer100hEntities;
    }

    public List<FrequencyEntity> getAltitudeInMeterEntities() {
        return altitudeInMeterEntities;
    }

    public void setAltitudeInMeterEntities(List<FrequencyEntity> altitudeInMeterEntities) {
        this.altitudeInMeterEntities = altitudeInMeterEntities;
    }

    public List<FrequencyEntity> getTrustLevelEntities() {
        return trustLevelEntities;
    }

    public void setTrustLevelEntities(List<FrequencyEntity> trustLevelEntities) {
        this.trustLevelEntities = trustLevelEntities;
    }

    public List<FrequencyEntity> getStepFrequencyEntities() {
        return stepFrequencyEntities;
    }

    public void setStepFrequencyEntities(List<FrequencyEntity> stepFrequencyEntities) {
        this.stepFrequencyEntities = stepFrequencyEntities;
    }


    /**
     * Only eight lists are created here: spm, GPS, heart rate, stroke, bicycle, lap speed, swim
     * lap and status. The step frequency, speed, altitude and trust level lists keep their
     * previous value, which is null for a new entity. Returning this allows new
     * SportDataEntity().init(activity) in one expression.
     */
    public SportDataEntity init(ActivityEntity activityEntity) {
        spmEntities = new ArrayList<>();
        gpsItemEntities = new ArrayList<>();
        dynamicHeartRateEntities = new ArrayList<>(); //多运动数据集合
        strokeFrequencyEntities = new ArrayList<>(); //多运动数据集合
        bicycleFrequencyEntities = new ArrayList<>(); //多运动数据集合
        lapSpeedEntities = new ArrayList<>();
        swimLapEntities = new ArrayList<>(); //游泳
        sportStatusEntities = new ArrayList<>(); //多运动状态实体
        this.activityEntity = activityEntity;
        return this;
    }

    public List<SportStatusEntity> getSportStatusEntities() {
        return sportStatusEntities;
    }

    public void setSportStatusEntities(List<SportStatusEntity> sportStatusEntities) {
        this.sportStatusEntities = sportStatusEntities;
    }


    public List<SwimLapEntity> getSwimLapEntities() {
        return swimLapEntities;
    }

    public void setSwimLapEntities(List<SwimLapEntity> swimLapEntities) {
        this.swimLapEntities = swimLapEntities;
    }

    public List<FrequencyEntity> getBicycleFrequencyEntities() {
        return bicycleFrequencyEntities;
    }

    public void setBicycleFrequencyEntities(List<FrequencyEntity> bicycleFrequencyEntities) {
        this.bicycleFrequencyEntities = bicycleFrequencyEntities;
    }

    public List<Integer> getSpmEntities() {
        return spmEntities;
    }

    public void setSpmEntities(List<Integer> spmEntities) {
        this.spmEntities = spmEntities;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<LapSpeedEntity> getLapSpeedEntities() {
        return lapSpeedEntities;
    }

    public void setLapSpeedEntities(List<LapSpeedEntity> lapSpeedEntities) {
        this.lapSpeedEntities = lapSpeedEntities;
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

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }


    /**
     * Two entities are equal when both headers are non-null, have the same start second and have
     * equal device names, whatever their lists or versionCode hold. For example, two entities
     * whose headers both start at 1000 on the same device are equal even if their GPS lists
     * differ. In every other case the result comes from super.equals. A null device name on this
     * side's header throws NullPointerException once the start seconds match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SportDataEntity) {
            SportDataEntity sd = (SportDataEntity) o;
            if (activityEntity != null && sd.activityEntity != null &&
                    activityEntity.getStartTimestampInSecond() == sd.activityEntity.getStartTimestampInSecond() &&
                    activityEntity.getDeviceName().equals(sd.activityEntity.getDeviceName())) {
                return true;
            }
        }
        return super.equals(o);
    }
}
