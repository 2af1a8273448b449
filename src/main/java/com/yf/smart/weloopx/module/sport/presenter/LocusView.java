/*
 * Receives one moment's values: a speed point object and strings already formatted with units or
 * placeholders.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.GpsItemValue;

public interface LocusView {
    void showGuide(int priority);
    void showSpeedPoint(GpsItemValue gpsItemValue);
    void showDistance(String distance);
    void showPace(String pace);
    void showHeartRate(String heartRate);
}
