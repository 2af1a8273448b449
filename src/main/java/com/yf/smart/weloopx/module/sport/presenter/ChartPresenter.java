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

    private boolean isMode10 = false;

    /**
     * show primary sport chart, data may be null
     */
    private void showPrimaryChart(SportDetailEntity2 sportDetailEntity) {
        // Mode 10 and other modes both need the speed chart here; without it no primary chart is
        // shown at all.
        if (sportDetailEntity.getSpeedChart() == null||chartView==null) {
            return;
        }
        // Mode 10 routes a lap chart through the cadence slot; other modes get the density-scaled
        // speed or pace chart.
        if (checkMode10(sportDetailEntity)) {
            // A swim with no laps has no lap chart.
            ChartDataEntity lapPaceChart = SportChartUtils.buildLapPaceChart(sportDetailEntity);
            if (lapPaceChart != null) {
                chartView.showCadenceChart(lapPaceChart);
            }
        } else {
            chartView.showSpeedChart(SportChartUtils.buildSpeedOrPaceChart(sportDetailEntity, getDensityScale()));
        }
    }
    /**
     * show pace chart
     */
    private void showPaceChart(SportDetailEntity2 sportDetailEntity) {
        // Guarded on the cadence chart, while the shown chart is built by buildHeartRateChart and
        // goes to the pace slot; keep guard and builder in step if either changes.
        if (sportDetailEntity.getCadenceChart() == null||chartView==null) {
            return;
        }
        chartView.showPaceChart(SportChartUtils.buildHeartRateChart(sportDetailEntity, getDensityScale()));
    }

    /**
     * show heart rate chart
     */
    private void showHeartRateChart(SportDetailEntity2 sportDetailEntity) {
        // The result of buildCadenceChart is shown in the heart rate slot.
        if (sportDetailEntity.getHeartRateChart() == null||chartView==null) {
            return;
        }
        ChartDataEntity sportHeartRateChartInfo = SportChartUtils.buildCadenceChart(sportDetailEntity, getDensityScale());
        chartView.showHeartRateChart(sportHeartRateChartInfo);
    }
    private void showTrackChart(SportDetailEntity2 sportDetailEntity) {
        // Built before the null check, so the builder runs even with no view; a null result shows
        // nothing.
        ChartDataEntity sportAltitudeChart = SportChartUtils.buildLapSpeedChart(sportDetailEntity);
        if (chartView==null||sportAltitudeChart==null){
            return;
        }
        chartView.showTrackChart(sportAltitudeChart);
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
        // Runs first, which sets isMode10 through checkMode10 for markGuideShown.
        showPrimaryChart(sportDetailEntity);
        if (checkMode10(sportDetailEntity))
            showTrackChart(sportDetailEntity);
        // Modes 4, 8 and 9 get heart rate and altitude charts; only modes 4 and 8 get the pace
        // chart.
        if (SportChartUtils.isModeFourOrEight(sportDetailEntity.getActivity()) || SportChartUtils.isModeNine(sportDetailEntity.getActivity()))
            showHeartRateChart(sportDetailEntity);
        if (SportChartUtils.isModeFourOrEight(sportDetailEntity.getActivity()))
            showPaceChart(sportDetailEntity);
        if (SportChartUtils.isModeNine(sportDetailEntity.getActivity()) || SportChartUtils.isModeFourOrEight(sportDetailEntity.getActivity()))
            showAltitudeChart(sportDetailEntity);
    }

    /**
     * Side effect: stores the result in isMode10, so the last entity checked decides
     * markGuideShown.
     */
    private boolean checkMode10(SportDetailEntity2 sportDetailEntity) {
        isMode10 = sportDetailEntity.getActivity().getMode() == 10;
        return isMode10;
    }

    /**
     * Acts only after updateChart has seen a mode 10 activity and the stored priority is 0;
     * chartView must not be null here.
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
        // High density gives 0.9, extra high 0.7, every other density, including higher ones, 0.5.
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int densityDPI = dm.densityDpi;
        switch (densityDPI) {
            case DisplayMetrics.DENSITY_HIGH:
                return (float) 0.9;
            case DisplayMetrics.DENSITY_XHIGH:
                return (float) 0.7;
        }
        return (float) 0.5;
    }
}
