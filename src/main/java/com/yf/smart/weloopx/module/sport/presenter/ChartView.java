/*
 * Receives built chart data for each slot and the guide request; only the methods the presenter's
 * mode checks select get called.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;

public interface ChartView {
    //10
    void showStrokesChart(ChartDataEntity chartDataEntity);

    void showSpeedChart(ChartDataEntity chartDataEntity);

    void showSwimPaceChart(ChartDataEntity chartDataEntity);

    void showAltitudeChart(ChartDataEntity chartDataEntity);

    void showCadenceChart(ChartDataEntity chartDataEntity);

    void showHeartRateChart(ChartDataEntity chartDataEntity);
    //10
    void showGuide(int priority);
}
