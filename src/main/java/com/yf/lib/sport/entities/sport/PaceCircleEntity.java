/*
 * Holds one segment of a pace breakdown: its distance, pace speed, a float percent, altitude and
 * duration. It is Serializable and extends IsGson, so SportDetailEntity can carry it in its list.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class PaceCircleEntity extends IsGson implements Serializable {
    private int distance;
    private int paceSpeed;
    /**
     * percent is the only float field; every other value is a whole number.
     */
    private float percent;
    private int altitude;
    private int duration;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getPaceSpeed() {
        return paceSpeed;
    }

    public void setPaceSpeed(int paceSpeed) {
        this.paceSpeed = paceSpeed;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
