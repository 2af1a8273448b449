/*
 * GPS accuracy levels with public codes: -1 when no value is available, and 0 to 3 for the levels.
 */
package com.yf.lib.bluetooth.model;

//gps的精准度
public enum GpsAccuracy {
    kGPSAccuracyNo(-1),//取不到值，无效
    kGPSAccuracyLevel1(0),
    kGPSAccuracyLevel2(1),
    kGPSAccuracyLevel3(2),
    kGPSAccuracyLevel4(3);

    public int value;

    GpsAccuracy(int value) {
        this.value = value;
    }
}
