/*
 * Mutable holder for live sport values returned as a task result. The setters fill it field by
 * field, and the matching getters read the values back.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.SportType;

/**
 * Live sport values. Only the setters for GPS distance, speed and altitude return this. The other
 * setters return void and cannot be chained.
 */
public class SportData implements TaskResult {
    private int steps;
    private int calories;
    /**
     * distance and gpsDistanceInMeter are separate fields with their own setters; neither is
     * derived from the other.
     */
    private int distance;
    private int gpsDistanceInMeter;
    private int altitude;
    /**
     * speed is the only float field, so a fractional value such as 2.5 is stored without rounding.
     */
    private float speed;
    private SportType exerciseType;
    /**
     * Kept as the signed byte passed in, so a caller's (byte) 0xFF reads back from getStatus as
     * -1.
     */
    private byte status;

    public int getGpsDistanceInMeter() {
        return gpsDistanceInMeter;
    }

    public SportData setGpsDistanceInMeter(int gpsDistanceInMeter) {
        this.gpsDistanceInMeter = gpsDistanceInMeter;
        return this;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * The parameter is named meters and is stored unchanged in distance, with no conversion or
     * range check.
     */
    public void setDistance(int meters) {
        this.distance = meters;
    }

    public float getSpeed() {
        return speed;
    }


    public SportData setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public int getAltitude() {
        return altitude;
    }

    public SportData setAltitude(int altitude) {
        this.altitude = altitude;
        return this;
    }

    public SportType getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(SportType exerciseType) {
        this.exerciseType = exerciseType;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
