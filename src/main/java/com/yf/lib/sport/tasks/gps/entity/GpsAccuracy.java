/*
 * Coarse GPS fix quality levels; LocationItem.getGPSAccuracy maps an accuracy in metres to them
 * using the thresholds noted beside each constant.
 */
package com.yf.lib.sport.tasks.gps.entity;

public enum GpsAccuracy {

    kGPSAccuracyNo(-1),//<0

    kGPSAccuracyLevel1(0),//>163

    kGPSAccuracyLevel2(1),//>48

    kGPSAccuracyLevel3(2),//>16

    kGPSAccuracyLevel4(3);//<=16

    public int value;

    GpsAccuracy(int value) {
        this.value = value;
    }


}
