/*
 * Holds the figures for one swimming lap, namely speed per 100 m, duration, stroke count, calories
 * and stroke style code. Setters store values as given, with no validation or unit conversion.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

/**
 * 游泳每趟数据
 */
public class SwimLapEntity extends IsGson implements Serializable {
    /**
     * Pace expressed as seconds taken per 100 metres, so a smaller value means a faster lap.
     */
    private int lapSpeedInSecondPer100m;
    private int durationInSecond;
    private int strokes;
    private int calorieInKCal;
    /**
     * Kept as a raw int code; this class does not map it to named styles.
     */
    private int poseType;//泳姿

    public int getLapSpeedInSecondPer100m() {
        return lapSpeedInSecondPer100m;
    }

    public void setLapSpeedInSecondPer100m(int lapSpeedInSecondPer100m) {
        this.lapSpeedInSecondPer100m = lapSpeedInSecondPer100m;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getStrokes() {
        return strokes;
    }

    public void setStrokes(int strokes) {
        this.strokes = strokes;
    }

    public int getCalorieInKCal() {
        return calorieInKCal;
    }

    public void setCalorieInKCal(int calorieInKCal) {
        this.calorieInKCal = calorieInKCal;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }
}
