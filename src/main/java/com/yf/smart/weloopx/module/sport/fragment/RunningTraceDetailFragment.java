/*
 * Shows a recorded run's track on a Baidu map, together with a pace or speed chart, a three-value
 * strip (distance, pace or speed, heart rate) and a gesture guide popup. sendUpdateMessage stores
 * the record from the arguments or an UpdateFragmentEvent and posts MSG_WHAT_LOAD_COMPLETE.
 * loadSportDetail then binds the summary, queues MSG_WHAT_SPORTDETAIL_COMPLETE for
 * renderSportDetail and passes the record to MapTrackController. Moving the chart position posts
 * applyGpsPoints, which asks LocusPresenter to update. The presenter answers through the LocusView
 * methods, which write the strip via runOnUiThread. speedMode is fixed in onCreate and chooses
 * labels, icons and the "km/h" suffix.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.map.MapTrackController;
import com.yf.smart.weloopx.module.base.widget.chartview.LabelChartView;
import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;
import com.yf.smart.weloopx.module.sport.entity.GpsItemValue;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.presenter.LocusPresenter;
import com.yf.smart.weloopx.module.sport.presenter.LocusView;
import com.yf.smart.weloopx.module.sport.presenter.SportShareView;
import com.yf.smart.weloopx.module.sport.stats.SportSummaryBinder;
import com.yf.smart.weloopx.module.sport.stats.SubtitleChartBinder;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class RunningTraceDetailFragment extends BaseFragment implements LocusView {

    private static final String tag = "e";

    /**
     * This uses the same "sportDetailViewEntity" key that onCreate reads.
     */
    public static RunningTraceDetailFragment newInstance(SportDetailEntity2 sportDetailViewEntity) {
        Bundle bundle = new Bundle();
        RunningTraceDetailFragment fragment = new RunningTraceDetailFragment();
        bundle.putSerializable("sportDetailViewEntity", sportDetailViewEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View rootLayout;
    private View backPanel;
    private View frontPanel;
    private TextView paceSpeedText;
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView leftValue;
    private TextView midValue;
    private TextView rightValue;
    private Button frontModeButton;
    private Button backModeButton;
    private SubtitleChartBinder chartPanel;
    /**
     * It is set only in onCreate, before any view exists, so initViews and initStatsViews always
     * read its final value.
     */
    private boolean speedMode = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.verbose(tag, "onCreate");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves sportDetailViewEntity null; initViews later reads its activity
            // mode.
            sportDetailViewEntity = (SportDetailEntity2) bundle.get("sportDetailViewEntity");
        }


        // Speed mode is chosen only when isModeNine holds for the record's activity; otherwise the
        // page shows pace.
        if (sportDetailViewEntity != null &&
                (SportChartUtils.isModeNine(sportDetailViewEntity.getActivity()))) setSpeedMode(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Logger.verbose(tag, "onCreateView");

        // A new view is inflated on every call, so initViews builds a new map controller and new
        // binders each time.
        View rootView = inflater.inflate(R.layout.fragment_running_trace_detail, null);

        initViews(rootView);

        initPresenter();

        BusProvider.getBus().register(this);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        // The pending guide task is removed so it cannot show the popup after the view is gone,
        // and a popup that is already showing is dismissed.
        uiHandler.removeCallbacks(showGuideTask);
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
        }
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent updateFragmentEvent) {
        Logger.info(tag, "onUpdateFragmentEvent");
        sendUpdateMessage(updateFragmentEvent.getEntity());
    }

    @Subscribe
    public void onLocusSnapshotMapEvent(LocusSnapshotMapEvent locusSnapshotMapEvent) {

        // A true flag captures the map into mapImage; a false flag hides that image.
        if (locusSnapshotMapEvent.isSnapshot()) {
            captureMapSnapshot();
        } else {
            mapImage.setVisibility(View.GONE);
        }
    }

    public boolean isSpeedMode() {
        return speedMode;
    }

    public void setSpeedMode(boolean speedMode) {
        this.speedMode = speedMode;
    }

    private void initPresenter() {
        presenter = new LocusPresenter(this, getActivity());
    }

    private void initViews(View rootView) {

        rootLayout = rootView.findViewById(R.id.llRoot);

        mapImage = (ImageView) rootView.findViewById(R.id.ivMap);

        mapView = (MapView) rootView.findViewById(R.id.mapView);

        mapView.showZoomControls(false);

        baiduMap = mapView.getMap();

        baiduMap.setTrafficEnabled(false);

        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        // The controller gets uiHandler, which already exists because it is a field initializer,
        // and the record's mode, so sportDetailViewEntity must be non-null here.
        mapController = new MapTrackController(
                getActivity(),
                uiHandler,
                sportDetailViewEntity.getActivity().getMode()
        );

        mapController.attach(mapView);

        paceSpeedText = (TextView) rootView.findViewById(R.id.tvPaceSpeed);

        frontPanel = rootView.findViewById(R.id.vgSpace_front);

        backPanel = rootView.findViewById(R.id.vgSpace_back);

        chartPanel = new SubtitleChartBinder(rootView);

        infoPanel = new SportSummaryBinder(rootView);

        frontModeButton = (Button) rootView.findViewById(R.id.btn_mode_front);

        // The front button reveals the back panel and tells the presenter that the guide has been
        // seen.
        frontModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(true);
                presenter.markGuideShown();
            }
        });

        backModeButton = (Button) rootView.findViewById(R.id.btn_mode_back);

        if (isSpeedMode()) {
            backModeButton.setText(R.string.sign_out_speed);
        }
        // The back button brings the front panel back and closes any open map info window.
        backModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(false);
                baiduMap.hideInfoWindow();
            }
        });

        if (isSpeedMode()) {

            paceSpeedText.setText(getStringSafe(R.string.sport_pace_avg_speed));

            frontModeButton.setText(getStringSafe(R.string.real_time_speed_mode));
        }

        initStatsViews(rootView);
    }

    /**
     * With true, the front panel slides down 700 px and fades out while the back panel slides up
     * and fades in; false reverses this. Slides take 500 ms and fades take 1000 ms. In the false
     * branch, setVisibility runs right after the animators start, not when they end.
     */
    private void switchMode(boolean flag) {

        if (flag) {

            backPanel.setVisibility(View.VISIBLE);

            ObjectAnimator.ofFloat(frontPanel, "translationY", 0.0f, 700f)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofFloat(backPanel, "translationY", 700f, 0.0f)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofFloat(frontPanel, "alpha", 1.0f, 0.0f)
                    .setDuration(1000)
                    .start();

            ObjectAnimator.ofFloat(backPanel, "alpha", 0.0f, 1.0f)
                    .setDuration(1000)
                    .start();

        } else {

            ObjectAnimator.ofFloat(backPanel, "translationY", 0.0f, 700f)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofFloat(frontPanel, "translationY", 700f, 0.0f)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofFloat(backPanel, "alpha", 1.0f, 0.0f)
                    .setDuration(1000)
                    .start();

            ObjectAnimator.ofFloat(frontPanel, "alpha", 0.0f, 1.0f)
                    .setDuration(1000)
                    .start();

            backPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void initStatsViews(View rootView) {

        leftValue = (TextView) rootView.findViewById(R.id.tvLeftValue);
        leftValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

        // setCompoundDrawables uses the drawable's own bounds, so they are set from the minimum
        // size before it is attached; the same holds for the other two icons.
        Drawable distance = getResources().getDrawable(R.drawable.ic_distance_black);
        distance.setBounds(0, 0, distance.getMinimumWidth(), distance.getMinimumHeight());
        leftValue.setCompoundDrawables(distance, null, null, null);
        leftValue.setCompoundDrawablePadding(10);

        midValue = (TextView) rootView.findViewById(R.id.tvMidValue);
        midValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        Drawable pace = null;
        // The middle slot shows a speed icon in speed mode and a pace icon otherwise.
        if (isSpeedMode()) {
            pace = getResources().getDrawable(R.drawable.sport_speed_icon);
        } else {
            pace = getResources().getDrawable(R.drawable.ic_pace_black);
        }
        pace.setBounds(0, 0, pace.getMinimumWidth(), pace.getMinimumHeight());
        midValue.setCompoundDrawables(pace, null, null, null);
        midValue.setCompoundDrawablePadding(10);

        rightValue = (TextView) rootView.findViewById(R.id.tvRightValue);
        rightValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        Drawable hr = getResources().getDrawable(R.drawable.avg_heart);
        hr.setBounds(0, 0, hr.getMinimumWidth(), hr.getMinimumHeight());
        rightValue.setCompoundDrawables(hr, null, null, null);
        rightValue.setCompoundDrawablePadding(10);
    }

    private void renderSportDetail(SportDetailEntity2 sportDetail) {
        // The chart's time range runs from the activity's start timestamp to its end timestamp, in
        // seconds.
        if (sportDetail.getActivity() != null) {
            chartPanel.setRange(sportDetail.getActivity().getStartTimestampInSecond(), sportDetail.getActivity().getEndTimestampInSecond());
        }
        // Chart data is built only when a speed chart exists, but the chart view is refreshed in
        // every case.
        if (sportDetail.getSpeedChart() != null) {
            ChartDataEntity chartData = SportChartUtils.buildSpeedOrPaceChart(sportDetail, presenter.getDensityScale());
            chartPanel.getChartView().setSegments(chartData.getSeriesX(), chartData.getSeriesY()).setPoints(chartData.getLineValues(), chartData.getFillValues()).setYAxisLabels(chartData.getGridValues(), chartData.getYLabels()).setXAxisLabels(chartData.getXValues(), chartData.getXLabels()).setValues(chartData.getYValues())
                    .setDataLimits(chartData.getScaleMin(), chartData.getScaleMax(), chartData.getScaleStep(), chartData.getOffset()).setUnit("min").setDashed(false).setMarkers(chartData.getBars());
            chartPanel.setValues(new int[]{ContextCompat.getColor(getActivity(), R.color.pace_curve_color)}).setAnimated(true).setLineColor(ContextCompat.getColor(getActivity(), R.color.pace_fill_start_color)).setFillColor(ContextCompat.getColor(getActivity(), R.color.chart_fill_end_color));
            // When the built data marks the highlight as not visible, the first Y-axis grid line
            // is turned off.
            if (!chartData.isHighlightVisible()) {
                chartPanel.getChartView().setYAxisFirstGrid(false);
            }
            // Each position change is posted to uiHandler, and the controller's GPS items are read
            // at the moment the posted task runs.
            chartPanel.clear().setListener(new LabelChartView.PositionListener() {
                @Override
                public void onPositionChanged(final float position) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyGpsPoints(sportDetail, position, mapController.getGpsItems());
                        }
                    });
                }
            });
        }
        chartPanel.getChartView().refresh();
    }

    @Override
    public void showHeartRate(final String heartRateStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightValue.setText(heartRateStr);
            }
        });
    }

    @Override
    public void showSpeedPoint(GpsItemValue itemValue) {

        GpsItemEntity gpsItem = itemValue.getGpsItem();

        float speed = itemValue.getValue();

        // A speed of 0 uses the controller's one-argument popup update; any other value passes the
        // speed. The returned string fills the middle slot.
        String value = speed != 0 ? mapController.updateSpeedPopup(gpsItem, speed) : mapController.updateSpeedPopup(gpsItem);

        showMidValue(value);
    }

    @Override
    public void showPace(String paceStr) {
        showMidValue(paceStr);
    }

    private void showMidValue(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "km/h" is added only in speed mode; pace strings are shown unchanged.
                if (isSpeedMode()) {
                    midValue.setText(value + "km/h");
                } else {
                    midValue.setText(value);
                }
            }
        });
    }

    @Override
    public void showDistance(final String distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftValue.setText(distance);
            }
        });
    }

    /**
     * The fragment is held weakly, and messages that arrive after it has been collected are
     * ignored.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<RunningTraceDetailFragment> activityRef;

        private UiHandler(RunningTraceDetailFragment activity) {
            this.activityRef = new WeakReference<RunningTraceDetailFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            RunningTraceDetailFragment activity = activityRef.get();

            if (activity == null) return;

            switch (msg.what) {

                // LOAD_COMPLETE loads the stored field; SPORTDETAIL_COMPLETE renders the record
                // carried in msg.obj.
                case MSG_WHAT_LOAD_COMPLETE:
                    activity.loadSportDetail(activity.sportDetailViewEntity);
                    break;

                case MSG_WHAT_SPORTDETAIL_COMPLETE:
                    activity.renderSportDetail((SportDetailEntity2) msg.obj);
                    break;

                default:
                    break;

            }
        }
    }

    private static final int MSG_WHAT_LOAD_COMPLETE = 1;
    private static final int MSG_WHAT_SPORTDETAIL_COMPLETE = 2;

    /**
     * The controller's GPS items are put into the record itself before updateLocus receives it
     * together with the chart position.
     */
    private void applyGpsPoints(SportDetailEntity2 sportDetail, float position, List<GpsItemEntity> gpsItems) {
        sportDetail.setGpsItems(gpsItems);
        presenter.updateLocus(sportDetail, position);
    }

    private void loadSportDetail(SportDetailEntity2 sportDetail) {
        // A null record is ignored. Otherwise the summary is bound at once and the chart render is
        // queued as a separate message, so it runs after the current one.
        if (sportDetail == null) return;
        sportDetailViewEntity = sportDetail;
        infoPanel.bind(sportDetail);
        int[] local = new int[2];
        backPanel.getLocationOnScreen(local);
        int[] mapLocal = new int[2];
        mapView.getLocationOnScreen(mapLocal);
        Message message = new Message();
        message.obj = sportDetail;
        message.what = MSG_WHAT_SPORTDETAIL_COMPLETE;
        uiHandler.sendMessage(message);
        // The track is drawn whether or not a heart-rate chart exists.
        mapController.setData(sportDetail, speedMode);
    }

    /**
     * The record is stored before posting, and the handler reads the field when it runs.
     */
    private void sendUpdateMessage(SportDetailEntity2 map) {
        Logger.info(tag, " ...........sendUpdateMsg()");
        sportDetailViewEntity = map;
        uiHandler.sendEmptyMessage(MSG_WHAT_LOAD_COMPLETE);
    }

    public void captureMapSnapshot() {

        // No snapshot is taken before initViews has created the map.
        if (baiduMap == null) return;

        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {

                // Without an image view, error code -1 goes to the listener and nothing is shown.
                if (mapImage == null) {
                    if (callback != null) {
                        callback.showError2(-1);
                    }
                    return;
                }
                mapImage.setVisibility(View.VISIBLE);
                // The view's earlier drawing-cache bitmap, if any, is taken before the new image
                // is set and is recycled only after that.
                Bitmap oldBitmap = null;
                if (mapImage.getDrawingCache() != null) {
                    oldBitmap = mapImage.getDrawingCache();
                }
                mapImage.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.hideLoading();
                }
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            }
        });
    }

    /**
     * This listener receives hideLoading when a snapshot is shown and showError2(-1) when there is
     * no image view.
     */
    public void setSnapshotListener(SportShareView callback) {
        this.callback = callback;

    }

    /**
     * This container is also the anchor for the guide popup.
     */
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void showGuide(int priority) {
        // The popup and its views are built on the first call and reused later; the finish
        // listener is attached again on every call.
        if (guidePopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            guideView = inflater.inflate(R.layout.ppw_running_novice_boot, null);
            finishButton = (Button) guideView.findViewById(R.id.btnFinish);
            gestureImage = (ImageView) guideView.findViewById(R.id.ivGesture);
            // The popup fills the screen, is focusable and ignores touches outside it.
            guidePopup = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            guidePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            guidePopup.setOutsideTouchable(false);
        }
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopup.dismiss();
            }
        });
        // The task is stored so that onDestroyView can remove it; it starts the gesture animation
        // and shows the popup 600 ms later.
        uiHandler.postDelayed(showGuideTask = new Runnable() {
            @Override
            public void run() {
                animateGesture(gestureImage);
                guidePopup.showAtLocation(rootLayout, Gravity.TOP, 0, 0);
            }
        }, 600);
    }

    private void animateGesture(final View target) {
        // The gesture image moves right 50 px, back, left 50 px and back, once per second at a
        // constant rate, repeating without end.
        ObjectAnimator guide = ObjectAnimator.ofFloat(target, "translationX", 0f, 50f, 0f, -50f, 0f);
        guide.setDuration(1000);
        guide.setInterpolator(new LinearInterpolator());
        guide.setRepeatCount(ValueAnimator.INFINITE);
        guide.start();
    }

    private ImageView mapImage;

    private SportDetailEntity2 sportDetailViewEntity;

    private MapTrackController mapController;

    private LocusPresenter presenter;

    /**
     * This is created with the instance, before onCreate, so initViews can pass it to
     * MapTrackController.
     */
    private UiHandler uiHandler = new UiHandler(this);

    private SportShareView callback;

    private PopupWindow guidePopup;

    /**
     * This holds the last guide runnable posted by showGuide.
     */
    private Runnable showGuideTask;

    private View guideView;
    private Button finishButton;
    private ImageView gestureImage;

    private SportSummaryBinder infoPanel;

}
