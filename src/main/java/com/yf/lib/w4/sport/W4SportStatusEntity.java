/*
 * A status event within an activity: a status code, a timestamp in seconds and a distance in
 * centimetres. W4SportDataPackage gets lists of these from YFSportDataTypePauseInfo blocks and
 * hands them to ItemSportStatusPackage when packing. It is Serializable, so its fields form part
 * of its serialized form.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

public class W4SportStatusEntity implements Serializable {


    int distanceInCm;
    int sportStatus;
    long timestampInSecond;

    /**
     * Codes meant for sportStatus; the constructor and setter accept any int without checking it
     * against them.
     */
    public static final int SPORT_START = 0;
    public static final int SPORT_PAUSE = 1;
    public static final int SPORT_RESUME = 2;
    public static final int SPORT_END = 3;
    public static final int LAP_INFO = 4;
    public static final int DETAILS_1 = 5;

    /**
     * Argument order is status, timestamp, distance, which differs from the field declaration
     * order.
     */
    public W4SportStatusEntity(int sportStatus,long timestampInSecond,int distanceInCm){
        this.sportStatus = sportStatus;
        this.timestampInSecond = timestampInSecond;
        this.distanceInCm = distanceInCm;
    }

    public W4SportStatusEntity(){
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

    @Override
    public String toString() {
        return "W4SportStatusEntity{" +
                "sportStatus=" + sportStatus +
                ", timestampInSecond=" + timestampInSecond +
                ", distanceInCm=" + distanceInCm +
                '}';
    }
}
