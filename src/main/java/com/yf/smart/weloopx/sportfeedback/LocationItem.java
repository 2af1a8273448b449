/*
 * Holds one GPS fix as plain fields that can be stored and restored through its IsGson base. It is
 * built either empty or from an Android Location, and it grades its accuracy radius into a
 * GpsAccuracy level.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.location.Location;

import com.yf.lib.bluetooth.model.GpsAccuracy;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class LocationItem extends IsGson {
    /**
     * Whole seconds: the Location constructor truncates the millisecond time, so 1,999 ms becomes
     * 1 s.
     */
    long timestampInSecond;
    double latInDegree;
    double lonInDegree;

    double altitudeInMeter;
    float accuracyInMeter;

    float speedInMeterPerSecond;


    public LocationItem() {
    }

    /**
     * Copies the values of the fix when the item is built, so later changes to the Location do not
     * reach this item.
     */
    public LocationItem(Location location) {
        timestampInSecond = location.getTime() / 1000;
        latInDegree = location.getLatitude();
        lonInDegree = location.getLongitude();
        altitudeInMeter = location.getAltitude();
        accuracyInMeter = location.getAccuracy();

        speedInMeterPerSecond = location.getSpeed();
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
        // A negative radius means no accuracy, and larger radii give lower levels. The bounds 163,
        // 48 and 16 m are each exclusive, so 170 m gives level 1, 163 m gives level 2, 20 m gives
        // level 3 and 16 m gives level 4.
        if (accuracyInMeter < 0.0f) {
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
