/*
 * Holds the state of one ride as a serializable object: its phase (start, on, end), locating
 * state, start time, accumulated GPS distance, latest fix and the time of the last successful
 * locate. addNewLocation turns each new fix into a LocationItem and adds the
 * Location.distanceBetween result from the previous item to the total. It also smooths the new
 * item's speed over a bounded cache of recent items.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.location.Location;
import android.util.Log;

import com.yf.lib.bluetooth.model.LocatingState;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.util.ArrayList;
import java.util.List;

public class RidingContext extends IsGson {
    private static final String TAG = "RidingContext";
    int status;

    public static final int RIDING_START = 0;
    public static final int RIDING_ON = 1;
    public static final int RIDING_END = 2;

    LocatingState locationStatus;

    long startTimeInSecond;
    double distanceInMeter;
    LocationItem locationItem;
    long successTimeStampInSecond;

    private byte numberOfSatellite;

    /**
     * Recent raw items used for speed smoothing; the size limit is read from the settings on each
     * add.
     */
    List<LocationItem> lastLocationCache = new ArrayList<>();

    /**
     * After a reset the next fix has no previous item, so it adds no distance and keeps its own
     * speed.
     */
    public void resetGpsItem() {
        lastLocationCache = new ArrayList<>();
        locationItem = null;
    }

    public long getSuccessTimeStampInSecond() {
        return successTimeStampInSecond;
    }

    public void setSuccessTimeStampInSecond(long successTimeStampInSecond) {
        this.successTimeStampInSecond = successTimeStampInSecond;
    }

    /**
     * The value comes from the riding connection interval setting; no conversion is applied
     * here.
     */
    public int getConnIntervalInSecond() {
        return SettingsManager.getInstance().getRidingConnInterval();
    }

    public LocationItem getLocationItem() {
        return locationItem;
    }

    public void setLocationItem(LocationItem locationItem) {
        this.locationItem = locationItem;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTimeInSecond() {
        return startTimeInSecond;
    }

    public void setStartTimeInSecond(long startTimeInSecond) {
        this.startTimeInSecond = startTimeInSecond;
    }


    public double getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(double distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }


    public LocatingState getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(LocatingState locationStatus) {
        this.locationStatus = locationStatus;
    }

    public RidingContext() {
        status = RIDING_START;
        locationStatus = LocatingState.locating;

    }

    public byte getNumberOfSatellite() {
        return numberOfSatellite;
    }

    public void setNumberOfSatellite(byte numberOfSatellite) {
        this.numberOfSatellite = numberOfSatellite;
    }

    public boolean hasValidCurrentLocation() {
        // A fix counts as current for under 3 s: taken at 100 s, it is current at 102 s but not at
        // 103 s.
        return locationItem != null && System.currentTimeMillis() / 1000 - locationItem.getTimestampInSecond() < 3;
    }

    public void addNewLocation(Location location) {
        LocationItem item = new LocationItem(location);

        // A separate copy goes into the cache, so the cache keeps the raw speed while item
        // receives the averaged one.
        addNewLocationItemToCache(new LocationItem(location));

        if (getLocationItem() != null) {
            float oneGpsDistance = 0;
            float[] results = new float[1];
            // Distance runs from the previous item to the new one, so the first fix after creation
            // or reset adds none.
            Location.distanceBetween(getLocationItem().getLatInDegree(), getLocationItem().getLonInDegree(), item.getLatInDegree(), item.getLonInDegree(), results);

            oneGpsDistance = results[0];


            Log.v(TAG, "getDistanceInMeter()=" + getDistanceInMeter() + " distance=" + oneGpsDistance);
            setDistanceInMeter(getDistanceInMeter() + oneGpsDistance);

            float speed = 0;
            for (LocationItem l : lastLocationCache) {
                speed += l.getSpeedInMeterPerSecond();
            }

            // The cache already holds the new fix, so the average includes it: raw speeds of 4, 6
            // and 8 m/s give 6 m/s.
            item.setSpeedInMeterPerSecond(speed / lastLocationCache.size());
        }


        setLocationItem(item);
    }

    public synchronized void addNewLocationItemToCache(LocationItem item) {
        int stepCount = SettingsManager.getInstance().getRidingCalcSpeedLocationCount();
        // A limit of zero or less lets the cache grow without bound. Otherwise one oldest entry is
        // dropped per add, so with a limit of 3 and 3 entries the size stays at 3.
        if (stepCount > 0 && lastLocationCache.size() >= stepCount) {
            lastLocationCache.remove(0);
        }
        lastLocationCache.add(item);
    }
}
