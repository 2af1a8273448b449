/*
 * Carries one GPS fix (time, position, altitude, accuracy, speed and a distance value) as plain
 * fields behind getters and setters. Instances are compared by their timestamp alone, so two fixes
 * stamped with the same second count as equal whatever their coordinates.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

public class W4GpsEntity implements Serializable {
    /**
     * Time of the fix in seconds, and the only field that equals looks at.
     */
    private long timestampInSecond;
    /**
     * Stored exactly as set, with no range check on either coordinate.
     */
    private double longitudeInDegree;
    private double latitudeInDegree;
    private double altitudeInMeter;
    private float accuracyInMeter;



    private float speedInMeterPerSecond;
    /**
     * Set from outside and never derived from the coordinates in this class.
     */
    private float distanceInMeter;


    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }


    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public double getLongitudeInDegree() {
        return longitudeInDegree;
    }

    public void setLongitudeInDegree(double longitudeInDegree) {
        this.longitudeInDegree = longitudeInDegree;
    }

    public double getLatitudeInDegree() {
        return latitudeInDegree;
    }

    public void setLatitudeInDegree(double latitudeInDegree) {
        this.latitudeInDegree = latitudeInDegree;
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

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        W4GpsEntity item = (W4GpsEntity) obj;
        return getTimestampInSecond() == item.getTimestampInSecond();
    }

    @Override
    public String toString() {
        return "W4GpsEntity{" +
                "timestampInSecond=" + timestampInSecond +
                ", longitudeInDegree=" + longitudeInDegree +
                ", latitudeInDegree=" + latitudeInDegree +
                ", altitudeInMeter=" + altitudeInMeter +
                ", accuracyInMeter=" + accuracyInMeter +
                ", speedInMeterPerSecond=" + speedInMeterPerSecond +
                ", distanceInMeter=" + distanceInMeter +
                '}';
    }
}
