/*
 * Turns a sport detail entity into the charts a ChartView shows. Charts are picked by the
 * activity's mode and each is built through SportChartUtils with a scale taken from the screen
 * density. updateChart is the only public drawing entry: it draws the primary chart, then lap
 * strokes for mode 10, then heart rate, cadence and altitude as the mode allows. checkMode10 also
 * stores the mode test in a field, so markGuideShown reflects only the entity last passed to
 * updateChart and does nothing before the first call.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.util.SportChartUtils;

/**
 * Presenter For Sport Info Summary
 */

public class ChartPresenter extends NetworkHelper {
    private final String TAG = "ChartPresenter";
    private ChartView chartView;
    private Context context;

    public ChartPresenter(Context context, ChartView chartView) {
        this.chartView = chartView;
        this.context = context;
    }

    /**
     * Written by every checkMode10 call and read by markGuideShown; it stays false until
     * updateChart runs.
     */
    private boolean isMode10 = false;

    /**
     * show primary sport chart, data may be null
     */
    private void showPrimaryChart(SportDetailEntity2 sportDetailEntity) {
        // A missing speed chart skips the primary slot entirely, including the mode 10 lap chart,
        // even though that chart is built from the whole entity rather than from the speed chart.
        if (sportDetailEntity.getSpeedChart() == null||chartView==null) {
            return;
        }
        // Mode 10 gets the lap pace chart in the swim pace slot; other modes get the
        // density-scaled speed or pace chart.
        if (checkMode10(sportDetailEntity)) {
            // A swim with no laps has no lap chart.
            ChartDataEntity lapPaceChart = SportChartUtils.buildLapPaceChart(sportDetailEntity);
            if (lapPaceChart != null) {
                chartView.showSwimPaceChart(lapPaceChart);
            }
        } else {
            chartView.showSpeedChart(SportChartUtils.buildSpeedOrPaceChart(sportDetailEntity, getDensityScale()));
        }
    }
    /**
     * show cadence chart
     */
    private void showCadenceChart(SportDetailEntity2 sportDetailEntity) {
        if (sportDetailEntity.getCadenceChart() == null||chartView==null) {
            return;
        }
        chartView.showCadenceChart(SportChartUtils.buildCadenceChart(sportDetailEntity, getDensityScale()));
    }

    /**
     * show heart rate chart
     */
    private void showHeartRateChart(SportDetailEntity2 sportDetailEntity) {
        if (sportDetailEntity.getHeartRateChart() == null||chartView==null) {
            return;
        }
        ChartDataEntity sportHeartRateChartInfo = SportChartUtils.buildHeartRateChart(sportDetailEntity, getDensityScale());
        chartView.showHeartRateChart(sportHeartRateChartInfo);
    }
    private void showStrokesChart(SportDetailEntity2 sportDetailEntity) {
        // The lap stroke chart has no source-chart guard and is built before the view check; only
        // a null result from the builder skips it.
        ChartDataEntity strokesChart = SportChartUtils.buildLapStrokeChart(sportDetailEntity);
        if (chartView==null||strokesChart==null){
            return;
        }
        chartView.showStrokesChart(strokesChart);
    }

    /**
     * show altitude chart
     */
    private void showAltitudeChart(SportDetailEntity2 sportDetailEntity) {
        if (sportDetailEntity.getAltitudeChart() == null||chartView==null) {
            return;
        }
        ChartDataEntity sportAltitudeChart = SportChartUtils.buildElevationChart(sportDetailEntity, getDensityScale());
        chartView.showAltitudeChart(sportAltitudeChart);
    }

    /**
     * update chart
     */
    public void updateChart(SportDetailEntity2 sportDetailEntity) {
        showPrimaryChart(sportDetailEntity);
        if (checkMode10(sportDetailEntity))
            showStrokesChart(sportDetailEntity);
        // Modes 4, 8 and 9 get heart rate and altitude charts; only modes 4 and 8 get the cadence
        // chart.
        if (SportChartUtils.isModeFourOrEight(sportDetailEntity.getActivity()) || SportChartUtils.isModeNine(sportDetailEntity.getActivity()))
            showHeartRateChart(sportDetailEntity);
        if (SportChartUtils.isModeFourOrEight(sportDetailEntity.getActivity()))
            showCadenceChart(sportDetailEntity);
        if (SportChartUtils.isModeNine(sportDetailEntity.getActivity()) || SportChartUtils.isModeFourOrEight(sportDetailEntity.getActivity()))
            showAltitudeChart(sportDetailEntity);
    }

    /**
     * The mode is read and stored here, so every call, including the one in showPrimaryChart,
     * refreshes the flag as a side effect.
     */
    private boolean checkMode10(SportDetailEntity2 sportDetailEntity) {
        isMode10 = sportDetailEntity.getActivity().getMode() == 10;
        return isMode10;
    }

    /**
     * Shows the guide at priority 1 only once. The stored value goes from 0 to 1 before showGuide
     * runs, so later calls find 1 and skip. It fires only when the last updated entity was mode
     * 10.
     */
    public void markGuideShown() {
        if (isMode10 && SettingsManager.getInstance().getNoviceBootSwim() == 0) {
            SettingsManager.getInstance().setNoviceBootSwim(1);
            chartView.showGuide(1);
        }
    }

    /**
     * chart scale for the screen density
     *
     * @return float scale
     */
    private float getDensityScale() {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int densityDPI = dm.densityDpi;
        // Only two density buckets match exactly: DENSITY_HIGH gives 0.9 and DENSITY_XHIGH gives
        // 0.7. Every other value, lower or higher, falls through to 0.5, so an xxhdpi screen also
        // gets 0.5.
        switch (densityDPI) {
            case DisplayMetrics.DENSITY_HIGH:
                return (float) 0.9;
            case DisplayMetrics.DENSITY_XHIGH:
                return (float) 0.7;
        }
        return (float) 0.5;
    }
}
