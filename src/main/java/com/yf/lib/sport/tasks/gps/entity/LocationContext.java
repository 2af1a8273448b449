/*
 * Tracks location state for a sport session: the latest LocationItem, the accumulated distance, a
 * bounded cache of recent fixes and status values. addNewLocation is the main entry point. It
 * caches a copy of each fix and adds the straight distance from the previous fix when asked. It
 * then gives the new fix the mean speed of the cache and makes it current. The cache size limit
 * and the interval come from SportConfig on each call.
 */
package com.yf.lib.sport.tasks.gps.entity;

import android.location.Location;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.config.SportConfig;
import com.yf.lib.util.gson.IsGson;

import java.util.ArrayList;
import java.util.List;

public class LocationContext extends IsGson {
    public static final int LOCATION_START=0;
    public static final int LOCATION_RUNNING=1;
    public static final int LOCATION_END=2;
    private static final String TAG = "LocationContext";

    LocationItem locationItem;
    double distanceInMeter;
    long startTimeInSecond;
    long successTimeStampInSecond;
    private byte numberOfSatellite;
    /**
     * Defaults to 0, the same value as LOCATION_START.
     */
    int status=0;
    LocationStatus locationStatus = LocationStatus.locating;
    /**
     * Holds recent fixes in arrival order, oldest at index 0; the getter hands out this same list,
     * not a copy.
     */
    List<LocationItem> lastLocationCache = new ArrayList<>();

    public List<LocationItem> getLocationCache() {
        return lastLocationCache;
    }


    public long getSuccessTimeStampInSecond() {
        return successTimeStampInSecond;
    }

    public void setSuccessTimeStampInSecond(long successTimeStampInSecond) {
        this.successTimeStampInSecond = successTimeStampInSecond;
    }

    public int getConnIntervalInSecond() {
        // Reads SportConfig's retry count on each call; nothing is stored in this object.
        return SportConfig.getInstance().getRetryCount();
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

    public LocationStatus getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(LocationStatus locationStatus) {
        this.locationStatus = locationStatus;
    }

    public byte getNumberOfSatellite() {
        return numberOfSatellite;
    }

    public void setNumberOfSatellite(byte numberOfSatellite) {
        this.numberOfSatellite = numberOfSatellite;
    }

    /**
     * 当前位置是否在3秒以内
     */
    public boolean hasValidCurrentLocation() {
        // Uses wall-clock seconds minus the fix time: a fix at 100 with now at 102 gives 2, which
        // counts as valid, while 103 gives 3, which does not.
        boolean res=locationItem != null && (System.currentTimeMillis() / 1000 - locationItem.getTimestampInSecond()) < 3;
        return res;
    }

    public void addNewLocation(Location location, boolean needCalculateDistance) {
        LocationItem newLocation = new LocationItem(location);

        // The cache receives its own LocationItem, so the speed set on newLocation below does not
        // change the cached entry.
        addNewLocationItemToCache(new LocationItem(location));
        // The first fix has no predecessor, so it adds no distance and keeps the speed reported by
        // the Location.
        if (getLocationItem() != null) {
            if (needCalculateDistance) {
                float[] results = new float[1];
                // Location.distanceBetween writes the distance in metres between the two
                // coordinates into results[0].
                Location.distanceBetween(getLocationItem().getLatInDegree(),
                        getLocationItem().getLonInDegree(),
                        newLocation.getLatInDegree(),
                        newLocation.getLonInDegree(),
                        results);
                float distanceInMeter = results[0];
                Logger.infoAndRecord(TAG,"oldDistanceInMeter:"+getDistanceInMeter()+",distance:"+distanceInMeter);
                setDistanceInMeter(getDistanceInMeter() + distanceInMeter);

                float avgSpeed = 0;
                // The cache already includes the new fix, so it is never empty here; speeds 2, 3
                // and 4 average to 3.
                for (LocationItem item : lastLocationCache) {
                    avgSpeed += item.getSpeedInMeterPerSecond();
                }
                newLocation.setSpeedInMeterPerSecond(avgSpeed / lastLocationCache.size());
                Logger.debug(TAG,"lastLocationCache:"+lastLocationCache);
            }
        }
        // Replaced even when needCalculateDistance is false, so the next distance is measured from
        // this fix.
        setLocationItem(newLocation);
    }

    /**
     * 添加一个新的位置数据到缓冲中
     */
    public synchronized void addNewLocationItemToCache(LocationItem
                                                               newLocationItem) {

        // Once the size reaches the configured limit, the oldest entry is dropped before adding,
        // so the size stays at that limit.
        if (lastLocationCache.size() >= SportConfig.getInstance().getTimeoutSeconds()) {
            lastLocationCache.remove(0);
        }
        lastLocationCache.add(newLocationItem);
    }

}
