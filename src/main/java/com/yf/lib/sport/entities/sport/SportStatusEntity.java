/*
 * Carries one sport-mode status sample: a status code, a timestamp in seconds and a distance in
 * centimetres, either set through the constructor or filled field by field.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

/**
 * 运动模式状态信息实体
 */
public class SportStatusEntity extends IsGson implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    int sportStatus;
    long timestampInSecond;
    int distanceInCm;

    public SportStatusEntity() {
    }

    /**
     * Stores the three values as given, with no range checks.
     */
    public SportStatusEntity(int sportStatus, long timestampInSecond, int distanceInCm) {
        this.sportStatus = sportStatus;
        this.timestampInSecond = timestampInSecond;
        this.distanceInCm = distanceInCm;
    }

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getDistanceInCm() {
        return distanceInCm;
    }

    public void setDistanceInCm(int distanceInCm) {
        this.distanceInCm = distanceInCm;
    }
}
