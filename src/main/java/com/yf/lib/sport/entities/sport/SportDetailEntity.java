/*
 * Holds everything needed to show one sport session in detail: the GPS path, heart rate points,
 * swim laps, pace segments, status and anaerobic entries, three time charts and the session's
 * ActivityEntity header. Callers fill it through setters, and it is Serializable and extends
 * IsGson.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.List;

/**
 * 运动详情
 */
public class SportDetailEntity extends IsGson implements Serializable {

    //路径
    private List<GpsItemEntity> gpsItemEntities;

    //心率
    private List<HeartRateEntity> heartRateEntities;


    //游泳分段
    private List<LapSpeedEntity> swimLapEntities;

    //公里段速分析
    private List<PaceCircleEntity> paceCircleEntities;


    /**
     * Both lists are null until set; no field in this class is given an empty list.
     */
    private List<SportStatusEntity> statusEntities;
    private List<AnaerobicEntity> anaerobicEntities;

    /**
     * Swim laps here are LapSpeedEntity items, while SportDataEntity keeps its swim laps as
     * SwimLapEntity, so moving data between the two needs a conversion.
     */
    public List<LapSpeedEntity> getSwimLapEntities() {
        return swimLapEntities;
    }

    public void setSwimLapEntities(List<LapSpeedEntity> swimLapEntities) {
        this.swimLapEntities = swimLapEntities;
    }

    public List<PaceCircleEntity> getPaceCircleEntities() {
        return paceCircleEntities;
    }

    public void setPaceCircleEntities(List<PaceCircleEntity> paceCircleEntities) {
        this.paceCircleEntities = paceCircleEntities;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<HeartRateEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }


    /**
     * These three chart fields have no access modifier, so other classes in this package can read
     * and write them directly as well as through the accessors.
     */
    TimeChartViewEntity paceChartEntity;
    TimeChartViewEntity spmChartEntity;
    TimeChartViewEntity altitudeChartEntity;

    public TimeChartViewEntity getPaceChartEntity() {
        return paceChartEntity;
    }

    public void setPaceChartEntity(TimeChartViewEntity paceChartEntity) {
        this.paceChartEntity = paceChartEntity;
    }

    public TimeChartViewEntity getSpmChartEntity() {
        return spmChartEntity;
    }

    public void setSpmChartEntity(TimeChartViewEntity spmChartEntity) {
        this.spmChartEntity = spmChartEntity;
    }

    public TimeChartViewEntity getAltitudeChartEntity() {
        return altitudeChartEntity;
    }

    public void setAltitudeChartEntity(TimeChartViewEntity altitudeChartEntity) {
        this.altitudeChartEntity = altitudeChartEntity;
    }

    /**
     * 运动头部表的实体
     */
    private ActivityEntity activityEntity;

    /**
     * The header is not set by any constructor; it stays null until setActivityEntity is called.
     */
    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }


    public void setStatusEntities(List<SportStatusEntity> statusEntities) {
        this.statusEntities = statusEntities;
    }


    public List<SportStatusEntity> getStatusEntities() {
        return statusEntities;
    }

    public List<AnaerobicEntity> getAnaerobicEntities() {
        return anaerobicEntities;
    }

    public void setAnaerobicEntities(List<AnaerobicEntity> anaerobicEntities) {
        this.anaerobicEntities = anaerobicEntities;
    }

    /**
     * The output covers the three charts, the GPS path, the heart rate list and the pace segments.
     * The header, swim laps, status entries and anaerobic entries are left out.
     */
    @Override
    public String toString() {
        return "SportDetailEntity{" +
                "paceChartEntity=" + paceChartEntity +
                ", spmChartEntity=" + spmChartEntity +
                ", altitudeChartEntity=" + altitudeChartEntity +
                ", gpsItemEntities=" + gpsItemEntities +
                ", heartRateEntities=" + heartRateEntities +
                ", paceCircleEntities=" + paceCircleEntities +
                '}';
    }
}
