/*
 * Gathers the detail data of one sport activity into a single Serializable bean: the activity
 * record, four time charts, GPS items, pace circles, lap speeds, pauses, anaerobic action and
 * heart-rate groups, and heart-rate and pace zone arrays. The altitude and heart-rate accessors
 * work on the crosswise fields, so callers must go through the accessors, not the field names.
 * Every list and array is kept by reference and stays null until set. Java serialization of an
 * instance succeeds only if each non-null field's runtime type is itself serializable.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;

import java.io.Serializable;
import java.util.List;

public class SportDetailEntity2 implements Serializable {

    private ActivityEntity activity;
    private TimeChartViewEntity speedChart;
    /**
     * heartRateChart holds the altitude chart and altitudeChart the heart-rate chart; the field
     * names are kept as they are for the serialized form.
     */
    private TimeChartViewEntity heartRateChart;
    private TimeChartViewEntity altitudeChart;
    private TimeChartViewEntity cadenceChart;
    private List<GpsItemEntity> gpsItems;
    private List<PaceCircleEntity> paceCircles;
    private List<LapSpeedEntity> lapSpeeds;
    private List<CurveHelper.PauseItem> pauseItems;
    private List<AnaerobicActionGroupEntity> anaerobicActionGroups;//动作，组数目，休息时间，训练时间
    /**
     * Holds one entry per group. AnaerobicHeartRateGroupEntity compares by startTime, so this list
     * can be put in start order with Collections.sort.
     */
    private List<AnaerobicHeartRateGroupEntity> anaerobicHeartRateGroups;
    /**
     * heartRateZones and paceZones are plain int arrays, and no length or ordering is enforced on
     * them here.
     */
    private int[] heartRateZones;
    private int[] paceZones;

    public int[] getHeartRateZones() {
        return heartRateZones;
    }

    public void setHeartRateZones(int[] heartRateZones) {
        this.heartRateZones = heartRateZones;
    }

    public int[] getPaceZones() {
        return paceZones;
    }

    public void setPaceZones(int[] paceZones) {
        this.paceZones = paceZones;
    }

    public ActivityEntity getActivity() {
        return activity;
    }

    public void setActivity(ActivityEntity activity) {
        this.activity = activity;
    }

    public TimeChartViewEntity getSpeedChart() {
        return speedChart;
    }

    public void setSpeedChart(TimeChartViewEntity speedChart) {
        this.speedChart = speedChart;
    }

    /**
     * Returns the object that setAltitudeChart stored.
     */
    public TimeChartViewEntity getAltitudeChart() {
        return heartRateChart;
    }

    public void setAltitudeChart(TimeChartViewEntity altitudeChart) {
        this.heartRateChart = altitudeChart;
    }

    /**
     * Stores into altitudeChart, so getHeartRateChart returns this value, not getAltitudeChart.
     */
    public void setHeartRateChart(TimeChartViewEntity heartRateChart) {
        this.altitudeChart = heartRateChart;
    }

    public TimeChartViewEntity getHeartRateChart() {
        return altitudeChart;
    }

    public void setCadenceChart(TimeChartViewEntity cadenceChart) {
        this.cadenceChart = cadenceChart;
    }

    public TimeChartViewEntity getCadenceChart() {
        return cadenceChart;
    }

    public List<GpsItemEntity> getGpsItems() {
        return gpsItems;
    }

    public void setGpsItems(List<GpsItemEntity> gpsItems) {
        this.gpsItems = gpsItems;
    }

    public List<PaceCircleEntity> getPaceCircles() {
        return paceCircles;
    }

    public void setPaceCircles(List<PaceCircleEntity> paceCircles) {
        this.paceCircles = paceCircles;
    }

    public List<LapSpeedEntity> getLapSpeeds() {
        return lapSpeeds;
    }

    public void setLapSpeeds(List<LapSpeedEntity> lapSpeeds) {
        this.lapSpeeds = lapSpeeds;
    }

    public void setPauseItems(List<CurveHelper.PauseItem> pauseItems) {
        this.pauseItems = pauseItems;
    }

    public List<CurveHelper.PauseItem> getPauseItems() {
        return pauseItems;
    }

    public List<AnaerobicActionGroupEntity> getAnaerobicActionGroups() {
        return anaerobicActionGroups;
    }

    public void setAnaerobicHeartRateGroups(List<AnaerobicHeartRateGroupEntity> anaerobicHeartRateGroups) {
        this.anaerobicHeartRateGroups = anaerobicHeartRateGroups;
    }

    public List<AnaerobicHeartRateGroupEntity> getAnaerobicHeartRateGroups(){
        return anaerobicHeartRateGroups;
    }

    public void setAnaerobicActionGroups(List<AnaerobicActionGroupEntity> anaerobicActionGroups) {
        this.anaerobicActionGroups = anaerobicActionGroups;
    }
}
