/*
 * One GPS fix in a track: its time in seconds, position in degrees, altitude, accuracy, speed, and
 * distance from the previous fix. Two fixes are equal when all seven fields match, and the hash
 * code is taken from the string form.
 */
package com.yf.lib.sport.entities;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class GpsItemEntity extends IsGson implements Serializable {

    private long timestampInSecond;
    private double longitudeInDegree;
    private double latitudeInDegree;
    private double altitudeInMeter;
    private float accuracyInMeter;
    private float speedInMeterPerSecond;
    private float distanceInMeter;      //距离上一个点的距离

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestamp) {
        this.timestampInSecond = timestamp;
    }

    public double getLongitudeInDegree() {
        return longitudeInDegree;
    }

    public void setLongitudeInDegree(double longitude) {
        this.longitudeInDegree = longitude;
    }

    public double getLatitudeInDegree() {
        return latitudeInDegree;
    }

    public void setLatitudeInDegree(double latitude) {
        this.latitudeInDegree = latitude;
    }

    public double getAltitudeInMeter() {
        return altitudeInMeter;
    }

    public void setAltitudeInMeter(double altitude) {
        this.altitudeInMeter = altitude;
    }

    public float getAccuracyInMeter() {
        return accuracyInMeter;
    }

    public void setAccuracyInMeter(float accuracy) {
        this.accuracyInMeter = accuracy;
    }

    public float getSpeedInMeterPerSecond() {
        return speedInMeterPerSecond;
    }

    public void setSpeedInMeterPerSecond(float speed) {
        this.speedInMeterPerSecond = speed;
    }

    /**
     * Two points are equal when all of their fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof GpsItemEntity)) {
            return false;
        } else {
            GpsItemEntity item = (GpsItemEntity) o;
            // Double.compare and Float.compare are used instead of ==, so two NaN values count as
            // equal while 0.0 and -0.0 do not.
            return timestampInSecond == item.timestampInSecond
                    && Double.compare(longitudeInDegree, item.longitudeInDegree) == 0
                    && Double.compare(latitudeInDegree, item.latitudeInDegree) == 0
                    && Double.compare(altitudeInMeter, item.altitudeInMeter) == 0
                    && Float.compare(accuracyInMeter, item.accuracyInMeter) == 0
                    && Float.compare(speedInMeterPerSecond, item.speedInMeterPerSecond) == 0
                    && Float.compare(distanceInMeter, item.distanceInMeter) == 0;
        }
    }

    @Override
    public int hashCode() {
        // Equal fixes hash alike only while toString, inherited from IsGson, prints equal fixes
        // identically, so equals and that string form must change together. Each call builds the
        // whole string. The setters change the hash, so do not modify a fix while it is a key in a
        // hash-based set or map.
        return toString().hashCode();
    }

}
