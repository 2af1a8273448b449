/*
 * Copies one Android Location into plain fields: time in seconds, latitude, longitude, altitude,
 * accuracy and speed. It can then be serialized via IsGson and adjusted by callers, for example
 * LocationContext replacing the speed with a cache average. getGPSAccuracy buckets the stored
 * accuracy into GpsAccuracy levels.
 */
package com.yf.lib.sport.tasks.gps.entity;

import android.location.Location;

import com.yf.lib.util.gson.IsGson;

/**
 * GIS 数据封装实体
 */
public class LocationItem extends IsGson {
    long timestampInSecond;
    double latInDegree;
    double lonInDegree;
    double altitudeInMeter;
    float accuracyInMeter;
    float speedInMeterPerSecond;

    public LocationItem(Location location) {
        // Location.getTime() is in milliseconds since the epoch; integer division truncates, so
        // 1500 ms becomes 1 second.
        this.timestampInSecond = location.getTime() / 1000;
        this.latInDegree = location.getLatitude();
        this.lonInDegree = location.getLongitude();
        this.altitudeInMeter = location.getAltitude();
        // Android returns 0.0 when a Location has no accuracy, and that value falls into the best
        // level below.
        this.accuracyInMeter = location.getAccuracy();
        this.speedInMeterPerSecond = location.getSpeed();
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public double getLatInDegree() {
        return latInDegree;
    }

    public void setLatInDegree(double latInDegree) {
        this.latInDegree = latInDegree;
    }

    public double getLonInDegree() {
        return lonInDegree;
    }

    public void setLonInDegree(double lonInDegree) {
        this.lonInDegree = lonInDegree;
    }

    public double getAltitudeInMeter() {
        return altitudeInMeter;
    }

    public void setAltitudeInMeter(double altitudeInMeter) {
        this.altitudeInMeter = altitudeInMeter;
    }

    public float getAccuracyInMeter() {
        return accuracyInMeter;
    }

    public void setAccuracyInMeter(float accuracyInMeter) {
        this.accuracyInMeter = accuracyInMeter;
    }

    public float getSpeedInMeterPerSecond() {
        return speedInMeterPerSecond;
    }

    public void setSpeedInMeterPerSecond(float speedInMeterPerSecond) {
        this.speedInMeterPerSecond = speedInMeterPerSecond;
    }

    public GpsAccuracy getGPSAccuracy() {
        // Thresholds are checked from worst to best, with strict greater-than comparisons: 50 m
        // gives Level2, exactly 48 m gives Level3 and exactly 16 m gives Level4.
        if (accuracyInMeter < 0) {
            return GpsAccuracy.kGPSAccuracyNo;
        } else if (accuracyInMeter > 163) {
            return GpsAccuracy.kGPSAccuracyLevel1;
        } else if (accuracyInMeter > 48) {
            return GpsAccuracy.kGPSAccuracyLevel2;
        } else if (accuracyInMeter > 16) {
            return GpsAccuracy.kGPSAccuracyLevel3;
        } else {
            return GpsAccuracy.kGPSAccuracyLevel4;
        }

    }
}
