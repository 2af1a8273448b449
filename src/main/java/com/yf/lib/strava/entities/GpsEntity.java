package com.yf.lib.strava.entities;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

/**
 * GPS点信息实体
 */
public class GpsEntity extends IsGson implements Serializable {

    /**
     * The time in seconds is the only field that equals() compares.
     */
    private long timestampInSecond;
    private double longitudeInDegree;
    private double latitudeInDegree;
    private double altitudeInMeter;
    private float accuracyInMeter;
    private float speedInMeterPerSecond;
    private float distanceInMeter;

    /**
     * Empty constructor so the object can be created with default values and filled in through its
     * setters.
     */
    public GpsEntity() {

    }

    /**
     * Note the order: longitude comes before latitude, so swapping the two arguments compiles but
     * gives a wrong point.
     */
    public GpsEntity(final long timestampInSecond, final double longitudeInDegree, final double latitudeInDegree,
                     final double altitudeInMeter, final float accuracyInMeter, final float speedInMeterPerSecond, final float distanceInMeter) {
        this.timestampInSecond = timestampInSecond;
        this.longitudeInDegree = longitudeInDegree;
        this.latitudeInDegree = latitudeInDegree;
        this.altitudeInMeter = altitudeInMeter;
        this.accuracyInMeter = accuracyInMeter;
        this.speedInMeterPerSecond = speedInMeterPerSecond;
        this.distanceInMeter = distanceInMeter;
    }

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    /**
     * Gets timestamp in second.
     *
     * @return the timestamp in second
     */
    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    /**
     * Sets timestamp in second.
     *
     * @param timestampInSecond the timestamp in second
     */
    public void setTimestampInSecond(final long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    /**
     * Gets longitudeInDegree in degree.
     *
     * @return the longitudeInDegree in degree
     */
    public double getLongitudeInDegree() {
        return longitudeInDegree;
    }

    /**
     * Sets longitudeInDegree in degree.
     *
     * @param longitudeInDegree the longitudeInDegree in degree
     */
    public void setLongitudeInDegree(final double longitudeInDegree) {
        this.longitudeInDegree = longitudeInDegree;
    }

    /**
     * Gets latitude in degree.
     *
     * @return the latitude in degree
     */
    public double getLatitudeInDegree() {
        return latitudeInDegree;
    }

    /**
     * Sets latitude in degree.
     *
     * @param latitudeInDegree the latitude in degree
     */
    public void setLatitudeInDegree(final double latitudeInDegree) {
        this.latitudeInDegree = latitudeInDegree;
    }

    /**
     * Gets altitude in meter.
     *
     * @return the altitude in meter
     */
    public double getAltitudeInMeter() {
        return altitudeInMeter;
    }

    /**
     * Sets altitude in meter.
     *
     * @param altitudeInMeter the altitude in meter
     */
    public void setAltitudeInMeter(final double altitudeInMeter) {
        this.altitudeInMeter = altitudeInMeter;
    }

    /**
     * Gets accuracy in meter.
     *
     * @return the accuracy in meter
     */
    public float getAccuracyInMeter() {
        return accuracyInMeter;
    }

    /**
     * Sets accuracy in meter.
     *
     * @param accuracyInMeter the accuracy in meter
     */
    public void setAccuracyInMeter(final float accuracyInMeter) {
        this.accuracyInMeter = accuracyInMeter;
    }

    /**
     * Gets speed in meter per second.
     *
     * @return the speed in meter per second
     */
    public float getSpeedInMeterPerSecond() {
        return speedInMeterPerSecond;
    }

    /**
     * Sets speed in meter per second.
     *
     * @param speedInMeterPerSecond the speed in meter per second
     */
    public void setSpeedInMeterPerSecond(final float speedInMeterPerSecond) {
        this.speedInMeterPerSecond = speedInMeterPerSecond;
    }

    /**
     * Two points count as equal when their second timestamps match, even if their position,
     * altitude or speed differ. hashCode uses the same timestamp, so hash-based collections
     * treat such points as duplicates.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        // The cast is not checked, so passing a non-GpsEntity object throws ClassCastException
        // instead of returning false.
        final GpsEntity entity = (GpsEntity) o;
        return this.getTimestampInSecond() == entity.getTimestampInSecond();
    }

    @Override
    public int hashCode() {
        return (int) (timestampInSecond ^ (timestampInSecond >>> 32));
    }
}
