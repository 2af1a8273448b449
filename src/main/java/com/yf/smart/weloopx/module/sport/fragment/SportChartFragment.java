/*
 * Displays a workout's pace, cadence, heart-rate, stroke, swim-pace and altitude charts, each in a
 * card wrapped by SportSummaryViewHolder. onCreate reads the SportDetailEntity2 from the arguments
 * and creates a ChartPresenter with this fragment as its ChartView. Each show method of that
 * contract makes its card visible and loads a ChartDataEntity into the card's chart view.
 * Refreshes arrive through the event bus, or when the fragment becomes visible with an update
 * pending; both go through scheduleRefresh, which stores the entity and posts a message whose
 * handler passes it to the presenter. Bus registration lasts from onCreateView to onDestroyView.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.presenter.ChartPresenter;
import com.yf.smart.weloopx.module.sport.presenter.ChartView;
import com.yf.smart.weloopx.module.sport.stats.SportSummaryViewHolder;

import java.lang.ref.WeakReference;

public class SportChartFragment extends BaseFragment implements ChartView {

    private SportSummaryViewHolder paceChart;
    private SportSummaryViewHolder spmChart;
    private SportSummaryViewHolder strokesChart;
    private SportSummaryViewHolder swimSpaceChart;
    private SportSummaryViewHolder bpmChart;
    private SportSummaryViewHolder altitudeChart;
    private static String TAG = "c";
    private final String paceUnit = "min";
    private ChartPresenter presenter;
    private SportDetailEntity2 entity;
    /**
     * Checked when the fragment becomes visible to replay a refresh, and cleared when it is
     * hidden.
     */
    private boolean pendingUpdate = false;

    private View rootView;
    /**
     * Set in initCharts; showGuide anchors its popup on it and the host reads it through
     * getScrollRoot.
     */
    private NestedScrollView scrollRoot;

    public static SportChartFragment newInstance(SportDetailEntity2 entity2) {
        SportChartFragment f = new SportChartFragment();
        Bundle b = new Bundle();
        b.putSerializable("sportDetailViewEntity", entity2);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            entity = (SportDetailEntity2) b.get("sportDetailViewEntity");
            // The presenter is created only when arguments exist.
            presenter = new ChartPresenter(getActivity(), this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_chart, null);
        initCharts();
        // Paired with the unregister in onDestroyView, so bus events reach the fragment only while
        // its chart views exist.
        BusProvider.getBus().register(this);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (pendingUpdate) {
                scheduleRefresh(entity);
            }
            if (presenter != null) {
                presenter.markGuideShown();
            }
        } else {
            if(pendingUpdate){
                pendingUpdate = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void showSpeedChart(ChartDataEntity chartData) {
        paceChart.setVisibility(View.VISIBLE);
        paceChart.setAveValue(chartData.getTitle()).setMaxValue(chartData.getSubtitle());
        paceChart.getChartView().setSegments(chartData.getSeriesX(), chartData.getSeriesY())
                .setPoints(chartData.getLineValues(), chartData.getFillValues())
                .setYAxisLabels(chartData.getGridValues(), chartData.getYLabels())
                .setXAxisLabels(chartData.getXValues(), chartData.getXLabels())
                .setValues(chartData.getYValues())
                .setDataLimits(chartData.getScaleMin(),
                        chartData.getScaleMax(),
                        chartData.getScaleStep(), chartData.getOffset())
                .setUnit("min")
                .setXAxisBaseGuide(true)
                .setRounded(true)
                .setYAxisFirstGrid(chartData.isHighlightVisible())
                .setMarkers(chartData.getBars())
                .refresh();
    }

    @Override
    public void showCadenceChart(ChartDataEntity chartData) {
        // Takes the same inputs as the speed chart, set in a different order.
        spmChart.setVisibility(View.VISIBLE);
        spmChart.setAveValue(chartData.getTitle()).setMaxValue(chartData.getSubtitle());
        spmChart.getChartView().setValues(chartData.getYValues())
                .setXAxisLabels(chartData.getXValues(), chartData.getXLabels())
                .setYAxisLabels(chartData.getGridValues(), chartData.getYLabels())
                .setPoints(chartData.getLineValues(), chartData.getFillValues())
                .setSegments(chartData.getSeriesX(), chartData.getSeriesY())
                .setDataLimits(chartData.getScaleMin(),
                        chartData.getScaleMax(),
                        chartData.getScaleStep(),
                        chartData.getOffset())
                .setRounded(true)
                .setUnit("min")
                .setXAxisBaseGuide(true)
                .setYAxisFirstGrid(chartData.isHighlightVisible())
                .setMarkers(chartData.getBars())
                .refresh();
    }

    @Override
    public void showHeartRateChart(ChartDataEntity chartData) {
        bpmChart.setVisibility(View.VISIBLE);
        bpmChart.setAveValue(chartData.getTitle()).setMaxValue(chartData.getSubtitle());
        bpmChart.getChartView().setValues(chartData.getYValues()).setYAxisLabels(chartData.getGridValues(), chartData.getYLabels())
                .setXAxisLabels(chartData.getXValues(), chartData.getXLabels())
                .setDataLimits(chartData.getScaleMin(),
                        chartData.getScaleMax(),
                        chartData.getScaleStep(),
                        chartData.getOffset())

                .setRounded(true).setUnit("min").setGradientEnd(-3341).setXAxisBaseGuide(true)
                .setYAxisFirstGrid(chartData.isHighlightVisible())
                .setSegments(chartData.getSeriesX(), chartData.getSeriesY())
                .setMarkers(chartData.getBars())
                .refresh();
    }

    @Override
    public void showStrokesChart(final ChartDataEntity chartData) {
        strokesChart.setVisibility(View.VISIBLE);
        strokesChart.setAveValue(chartData.getTitle()).setMaxValue(chartData.getSubtitle());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lap_tip_bg);
        strokesChart.getChartView().setStepped(true).setYAxisLabels(chartData.getPoints(), chartData.getYLabels())
                .setPointsWithLabels(chartData.getLineValues(), chartData.getFillValues(), chartData.getPointLabels())
                .setDataLimits(chartData.getScaleMin(), chartData.getScaleMax(), chartData.getScaleStep(), chartData.getOffset())
                .setXAxisLabels(chartData.getXValues(), chartData.getXLabels())
                .setAnchor(chartData.getCenterPoint()).setShowGrid(false)
                .setUnit(getString(R.string.lap)).setUnitPosition(chartData.getHighlightPoint())
                .setXAxisBaseGuide(true).setMarkersEnabled(true)
                .setRounded(false).setMarkerIcon(bitmap)
                .setMarkers(chartData.getBars())
                .refresh();
    }


    @Override
    public void showSwimPaceChart(ChartDataEntity chartData) {
        swimSpaceChart.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lap_tip_bg);
        swimSpaceChart.setAveValue(chartData.getTitle()).setMaxValue(chartData.getSubtitle());
        swimSpaceChart.getChartView().setStepped(true).setYAxisLabels(chartData.getPoints(), chartData.getYLabels()).setPointsWithLabels(chartData.getLineValues(),
                chartData.getFillValues(),
                chartData.getPointLabels())
                .setDataLimits(chartData.getScaleMin(), chartData.getScaleMax(),
                        chartData.getScaleStep(), chartData.getOffset())
                .setXAxisLabels(chartData.getXValues(), chartData.getXLabels())
                .setAnchor(chartData.getCenterPoint())
                .setShowGrid(false)
                .setUnit(getString(R.string.lap)).setUnitPosition(chartData.getHighlightPoint())
                .setXAxisBaseGuide(true).setMarkersEnabled(true).setRounded(false)
                .setMarkerIcon(bitmap)
                .setMarkers(chartData.getBars())
                .refresh();
    }

    @Override
    public void showAltitudeChart(ChartDataEntity chartData) {
        altitudeChart.setVisibility(View.VISIBLE);
        altitudeChart.setAveValue(chartData.getTitle()).setMaxValue(chartData.getSubtitle());
        altitudeChart.getChartView()
                .setValues(chartData.getYValues())
                .setYAxisLabels(chartData.getGridValues(), chartData.getYLabels())
                .setXAxisLabels(chartData.getXValues(), chartData.getXLabels())
                .setDataLimits(chartData.getScaleMin(), chartData.getScaleMax(), chartData.getScaleStep(), chartData.getOffset())
                .setRounded(true)
                .setUnit("min")
                .setXAxisBaseGuide(true)
                .setYAxisFirstGrid(chartData.isHighlightVisible())
                .setSegments(chartData.getSeriesX(), chartData.getSeriesY())
                .setPoints(chartData.getLineValues(), chartData.getFillValues())
                .setMarkers(chartData.getBars())
                .refresh();
    }

    @Override
    public void showGuide(int resId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View popupWindowView = inflater.inflate(R.layout.ppw_swin_novice_boot, null);
                // Focusable and sized to match the parent, so it covers the screen; with outside
                // touches disabled, btnFinish is the control that dismisses it.
                final PopupWindow popup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popup.setOutsideTouchable(false);
                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popup.showAtLocation(scrollRoot, Gravity.TOP, 0, 0);
                Button btn = (Button) popupWindowView.findViewById(R.id.btnFinish);
                TextView tv = (TextView) popupWindowView.findViewById(R.id.tvDesc);
                tv.setText(R.string.sport_swin_novice_boot_desc);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });
            }
        }, 600);

    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent e) {
        Logger.info(TAG, "onUpdateFragmentEvent");
        scheduleRefresh(e.getEntity());
    }

    /**
     * Wraps each card in a SportSummaryViewHolder and sets its title, icon and colors. It must run
     * after rootView is inflated, and entity must be non-null because its activity mode picks the
     * pace title.
     */
    private void initCharts() {
        paceChart = new SportSummaryViewHolder(rootView.findViewById(R.id.vgSpace));
        spmChart = new SportSummaryViewHolder(rootView.findViewById(R.id.vgSpm));
        bpmChart = new SportSummaryViewHolder(rootView.findViewById(R.id.vgBpm));
        strokesChart = new SportSummaryViewHolder(rootView.findViewById(R.id.vgStrokes));
        swimSpaceChart = new SportSummaryViewHolder(rootView.findViewById(R.id.vgSwimSpace));
        altitudeChart = new SportSummaryViewHolder(rootView.findViewById(R.id.vgAltitude));
        paceChart.setValueColor(getResources().getColor(R.color.chart_title_color)).setIcon(R.drawable.pace_icon_2).setValues(
                new int[]{ContextCompat.getColor(getActivity(), R.color.pace_curve_color)}
        ).setAnimated(true).setLineColor(ContextCompat.getColor(getActivity(), R.color.pace_fill_start_color))
                .setFillColor(ContextCompat.getColor(getActivity(), R.color.chart_fill_end_color));
        // Mode 9 gets a speed title in km/h; every other mode gets pace in min/km.
        if (entity.getActivity().getMode() == 9
                ) {
            paceChart.setTitle(getString(R.string.speed_curve) + "(km/h)");
        } else {
            paceChart.setTitle(getString(R.string.pace_curve) + "(min/km)");
        }
        bpmChart.setValueColor(getResources().getColor(R.color.chart_title_color))
                .setIcon(R.drawable.hr_icon_2)
                .setTitle(getString(R.string.bpm_curve) + "(bpm)").setValues(
                new int[]{ContextCompat.getColor(getActivity(), R.color.bpm_curve_color_)}).setAnimated(true)
                .setLineColor(ContextCompat.getColor(getActivity(), R.color.bpm_fill_start_color))
                .setFillColor(ContextCompat.getColor(getActivity(), R.color.chart_fill_end_color));
        spmChart.setValueColor(getResources().getColor(R.color.chart_title_color)).setIcon(R.drawable.step_icon_2)
                .setTitle(getString(R.string.spm_curve) + "(spm)").setValues(
                new int[]{ContextCompat.getColor(getActivity(), R.color.spm_curve_color)}
        ).setAnimated(true).setLineColor(ContextCompat.getColor(getActivity(), R.color.spm_fill_start_color))
                .setFillColor(ContextCompat.getColor(getActivity(), R.color.chart_fill_end_color));

        strokesChart.setValueColor(getResources().getColor(R.color.chart_title_color))
                .setIcon(R.drawable.sport_lap_swim)
                .setTitle(getString(R.string.sport_lap_pull_count) + "(spl)")
                .setAnimated(true)
                .setLineColor(ContextCompat.getColor(getActivity(), R.color.stroke_fill_start_color))
                .setFillMidColor(ContextCompat.getColor(getActivity(), R.color.stroke_fill_mid_color))
                .setFillColor(ContextCompat.getColor(getActivity(), R.color.stroke_fill_end_color));
        // The swim-pace card uses the stroke color set and a min/100m title.
        swimSpaceChart.setValueColor(getResources().getColor(R.color.chart_title_color)).setTitle
                (getString(R.string.pace_curve) + "(min/100m)")
                .setIcon(R.drawable.pace_icon_2).setAnimated(true)
                .setLineColor(ContextCompat.getColor(getActivity(), R.color.stroke_fill_start_color))
                .setFillMidColor(ContextCompat.getColor(getActivity(), R.color.stroke_fill_mid_color))
                .setFillColor(ContextCompat.getColor(getActivity(), R.color.stroke_fill_end_color));
        // The altitude card relabels its max and average fields as cumulative rise and decline.
        altitudeChart.setValueColor(getResources().getColor(R.color.chart_title_color))
                .setMaxLabel(getString(R.string.altitude_accumulative_rise))
                .setAveLabel(getString(R.string.altitude_cumulative_decline))
                .setIcon(R.drawable.altitude_icon_2)
                .setTitle(getString(R.string.altitude_chartview_title))
                .setValues(new int[]{ContextCompat.getColor(getActivity(), R.color.altitude_chart)})
                .setAnimated(true)
                .setLineColor(ContextCompat.getColor(getActivity(), R.color.altitude_fill_start_color))
                .setFillColor(ContextCompat.getColor(getActivity(), R.color.chart_fill_end_color));
        scrollRoot = rootView.findViewById(R.id.llRoot);
    }

    /**
     * Ignores a null entity; otherwise hands it to presenter.updateChart.
     */
    private void pushEntityToPresenter(SportDetailEntity2 entity) {
        if (entity == null) {
            return;
        }
        presenter.updateChart(entity);
    }

    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private ChartHandler handler = new ChartHandler(this);


    /**
     * The entity is stored before the message is posted, and the handler reads the field when it
     * runs. Rapid refreshes each post a message, but every one pushes whatever entity is current
     * at that moment. The presenter call runs on the handler's looper, not inline.
     */
    private void scheduleRefresh(SportDetailEntity2 entity){
        this.entity = entity;
        handler.sendEmptyMessage(1);
    }


    /**
     * Static and holding the fragment through a weak reference, so a queued message does not keep
     * the fragment reachable. Once the fragment is collected, a message does nothing.
     */
    private static class ChartHandler extends Handler {

        private final WeakReference<SportChartFragment> chartRef;

        private ChartHandler(SportChartFragment fragment) {
            chartRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SportChartFragment chartFragment = chartRef.get();
            if (chartFragment == null) {
                return;
            }
            switch (msg.what) {
                // Message 1 is the one scheduleRefresh sends.
                case 1:
                    chartFragment.pushEntityToPresenter(chartFragment.entity);
                    break;
            }
        }
    }

    /**
     * Null until onCreateView has run initCharts.
     */
    public NestedScrollView getScrollRoot() {
        return scrollRoot;
    }
}
