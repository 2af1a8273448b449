/*
 * Shows the summary of one workout: distance, total time, speed or pace, calories, heart rate,
 * steps and a heart-rate-zone column chart. newInstance puts the entity into the arguments,
 * onCreate reads it back, and onCreateView inflates the view once and lets initViews choose row
 * titles and icons from that first entity's mode. Data reaches the rows through setEntity, which a
 * visibility change or a bus event triggers; it posts message 1 to DetailHandler, which calls
 * bindEntity. bindEntity can post message 2 through showHeartChart to draw the zone chart.
 * detailEntity and viewReady are the state these callbacks share.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.base.widget.chartview.ColumnChartView;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SportDetailFragment extends BaseFragment {

    private final String tag = SportDetailFragment.class.getSimpleName();


    private NestedScrollView scrollRoot;
    //内容布局
    private OutstandingNumberTextView distanceText, distanceUnitText;
    /**
     * Generic stat rows whose children share the ids tvNumbers, imgContent and tvContent; what
     * each row means depends on the mode, e.g. averageHeartLayout shows lap count for swimming and
     * maximum heart rate for anaerobic workouts.
     */
    private LinearLayout totalTimeLayout, averageSpeedLayout, calorieLayout, averageHeartLayout, totalStepsLayout, averageStepsLayout, heartChartLayout;
    private RelativeLayout detailLayout;
    private ColumnChartView columnChart;
    private TextView swimTipText;
    @Nullable
    private SportDetailEntity2 detailEntity;

    /**
     * Kept across view re-creation so the layout is inflated and initViews runs only once per
     * fragment instance.
     */
    private View contentView;

    /**
     * True once onCreateView has returned the view and false after the fragment is hidden, so a
     * visible hint before the view exists does not bind into null views.
     */
    private boolean viewReady = false;

    /**
     * Binding goes through messages, so it runs later on this handler's looper rather than inside
     * the caller.
     */
    private DetailHandler handler = new DetailHandler(this);

    public static SportDetailFragment newInstance(SportDetailEntity2 detailViewEntity) {
        SportDetailFragment fragment = new SportDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sportDetailViewEntity", detailViewEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is overwritten only when the key is present, so it stays null otherwise.
        if (getArguments().get("sportDetailViewEntity") != null) {
            detailEntity = (SportDetailEntity2) getArguments().get("sportDetailViewEntity");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_detail, null);
            initViews();
        }
        // Registration happens on every onCreateView and is balanced by the unregister in
        // onDestroyView.
        BusProvider.getBus().register(this);
        viewReady = true;
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once hidden, viewReady stays false, so a later visible hint binds nothing until
        // onCreateView runs again.
        if (isVisibleToUser) {
            if (viewReady) {
                setEntity(detailEntity);
            }
        } else {
            if (viewReady) {
                viewReady = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getBus().unregister(this);
    }

    /**
     * Every registered instance receives this event, and each one adopts the event's entity and
     * rebinds it.
     */
    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        Logger.info(tag, "onUpdateFragmentEvent");
        setEntity(event.getEntity());
    }

    private void initViews() {
        distanceText = (OutstandingNumberTextView) contentView.findViewById(R.id.tvDistance);
        distanceUnitText = (OutstandingNumberTextView) contentView.findViewById(R.id.tvDistanceUnit);
        scrollRoot = (NestedScrollView) contentView.findViewById(R.id.nsRoot);

        detailLayout = (RelativeLayout) contentView.findViewById(R.id.layout_detail_3);
        totalTimeLayout = (LinearLayout) contentView.findViewById(R.id.layout_steps_total_time);
        averageSpeedLayout = (LinearLayout) contentView.findViewById(R.id.layout_average_speed);
        calorieLayout = (LinearLayout) contentView.findViewById(R.id.layout_corilies);
        averageHeartLayout = (LinearLayout) contentView.findViewById(R.id.layout_average_heart);
        totalStepsLayout = (LinearLayout) contentView.findViewById(R.id.layout_total_steps);
        averageStepsLayout = (LinearLayout) contentView.findViewById(R.id.layout_average_steps);
        heartChartLayout = (LinearLayout) contentView.findViewById(R.id.layout_sport_detail_heart);
        heartChartLayout.setVisibility(View.GONE);
        swimTipText = (TextView) contentView.findViewById(R.id.tvSwimTip);
        columnChart = (ColumnChartView) contentView.findViewById(R.id.ccChart);


        // Checks run in order twelve, nine, ten, and a null entity falls through to the running
        // rows; the choice is made only at inflation, so a later entity of another mode keeps
        // these titles.
        if (detailEntity != null && SportChartUtils.isModeTwelve(detailEntity.getActivity())) {
            showAnaerobicLayout();
        } else if (detailEntity != null && SportChartUtils.isModeNine(detailEntity.getActivity()))
            showRidingLayout();
        else if (detailEntity != null && SportChartUtils.isModeTen(detailEntity.getActivity())) {
            showSwimLayout();
        } else {
            showRunningLayout();
        }
    }

    /**
     * Keeps detailLayout visible and gives all six rows running titles and icons.
     */
    private void showRunningLayout() {
        setItemIcon(totalTimeLayout, R.drawable.ic_sport_time);
        setItemTitle(totalTimeLayout, R.string.sport_run_total_time);
        setItemTitle(averageSpeedLayout, R.string.sport_average_pace_speed);
        setItemIcon(averageSpeedLayout, R.drawable.ic_pace_black);
        setItemTitle(calorieLayout, R.string.sport_calorie);
        setItemIcon(calorieLayout, R.drawable.new_sport_cal_icon);
        setItemIcon(averageHeartLayout, R.drawable.new_sport_hr_icon);
        setItemTitle(averageHeartLayout, R.string.sport_average_heart);
        setItemTitle(totalStepsLayout, R.string.sport_total_steps);
        setItemIcon(totalStepsLayout, R.drawable.new_sport_step_icon);
        setItemTitle(averageStepsLayout, R.string.sport_average_steps);
        setItemIcon(averageStepsLayout, R.drawable.sport_stride_icom);

    }

    /**
     * Hides detailLayout and titles only the time, speed, calorie and heart rows; the step rows
     * keep their layout defaults.
     */
    private void showRidingLayout() {
        detailLayout.setVisibility(View.GONE);
        setItemTitle(totalTimeLayout, R.string.sport_riding_total_time);
        setItemIcon(totalTimeLayout, R.drawable.ic_sport_time);
        setItemTitle(averageSpeedLayout, R.string.sport_pace_avg_speed);
        setItemIcon(averageSpeedLayout, R.drawable.ic_pace_black);
        setItemTitle(calorieLayout, R.string.sport_calorie);
        setItemIcon(calorieLayout, R.drawable.new_sport_cal_icon);
        setItemIcon(averageHeartLayout, R.drawable.new_sport_hr_icon);
        setItemTitle(averageHeartLayout, R.string.sport_average_heart);
    }

    /**
     * Reuses the heart row for lap count, the total-steps row for pool length and the
     * average-steps row for stroke type, matching the values that bindEntity writes for mode ten.
     */
    private void showSwimLayout() {
        setItemTitle(totalTimeLayout, R.string.sport_swim_total_time);
        setItemIcon(totalTimeLayout, R.drawable.sport_time_icon);
        setItemTitle(averageSpeedLayout, R.string.sport_average_pace_speed);
        setItemIcon(averageSpeedLayout, R.drawable.sport_pace_icon);
        setItemTitle(calorieLayout, R.string.sport_calorie);
        setItemIcon(calorieLayout, R.drawable.sport_cal_icon);

        //圈数显示
        setItemTitle(averageHeartLayout, R.string.sport_swim_lap_count);
        setItemIcon(averageHeartLayout, R.drawable.sport_lap_icon);

        setItemTitle(totalStepsLayout, R.string.sport_swim_pool_length);
        setItemIcon(totalStepsLayout, R.drawable.sport_swim_pool_length);
        setItemTitle(averageStepsLayout, R.string.sport_swim_pose_type);
        setItemIcon(averageStepsLayout, R.drawable.sport_pose_type);

        swimTipText.setVisibility(View.VISIBLE);

        distanceUnitText.setText(R.string.common_unit_m);

        // The stroke-type row is hidden unless the settings say to show it.
        if (!SettingsManager.getInstance().isShowPoseType()) {
            averageStepsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The distance area shows a repetition count with the times unit; the speed row holds a
     * muscle-group count and the heart row the maximum heart rate. The calorie icon is not set
     * here.
     */
    private void showAnaerobicLayout() {
        detailLayout.setVisibility(View.GONE);
        setItemTitle(totalTimeLayout, R.string.sport_anaerobic_total_time);
        setItemIcon(totalTimeLayout, R.drawable.sport_time_icon);
        setItemTitle(averageSpeedLayout, R.string.sport_anaerobic_muscle);
        setItemIcon(averageSpeedLayout, R.drawable.sport_anareobic_muscle);
        setItemTitle(calorieLayout, R.string.sport_calorie);
        setItemTitle(averageHeartLayout, R.string.anaerobic_max_hb);
        setItemIcon(averageHeartLayout, R.drawable.sport_hr_icon);
        setItemTitle(averageHeartLayout, R.string.anaerobic_max_hb);

        distanceUnitText.setText(R.string.anaerobic_times);
    }

    /**
     * Repetitions are summed over every group's entity list, and the muscle count is the number of
     * distinct action types. Example: groups with types 3, 3, 5 and lists of sizes 4, 2, 6 give 12
     * repetitions and 2. A null or empty group list gives 0 and 0.
     */
    private void bindAnaerobicData(SportDetailEntity2 entity) {
        //无氧数据绑定
        int mAnaerobicCount = 0;
        int mActionType = 0;
        if (null != entity.getAnaerobicActionGroups() && !entity.getAnaerobicActionGroups().isEmpty()) {
            //把组里面的动作不相同的去掉，得到该次无氧运动涉及动作的数量
            Set<Integer> actionCountSet = new HashSet<>();
            for (AnaerobicActionGroupEntity group : entity.getAnaerobicActionGroups()) {
                actionCountSet.add(group.getActionType());
                if (null != group.getAnaerobicEntities()) {
                    mAnaerobicCount += group.getAnaerobicEntities().size();
                }
            }
            mActionType = actionCountSet.size();
        }

        distanceText.setText(String.valueOf(mAnaerobicCount));
        //总时间
        bindTotalTime(entity.getActivity());
        //动作涉及肌肉部位数目
        setItemText(averageSpeedLayout, String.valueOf(mActionType));
        //小卡
        bindCalorie(entity.getActivity());
        //最大心率
        bindMaxHeartRate(entity.getActivity());

        showHeartChart(entity);
    }

    private void bindTotalTime(ActivityEntity activity) {
        setItemText(totalTimeLayout, SportChartUtils.formatDuration(activity.getSportDurationInSecond()));
    }

    private void bindCalorie(ActivityEntity activity) {
        setItemText(calorieLayout, SportChartUtils.formatKilometers(activity.getCalorieInSmallCal()));
    }

    private void bindMaxHeartRate(ActivityEntity activity) {
        //最大心率
        setItemText(averageHeartLayout, String.valueOf(activity.getMaxHeartRate()));
    }

    /**
     * The caller must have checked that getHeartRateChart is non-null. The average is rounded
     * before formatting, e.g. 142.6 becomes 143.
     */
    private void bindAverageHeartRate(SportDetailEntity2 detailEntity) {
        //平均心率
        setItemText(averageHeartLayout, SportChartUtils.formatWholeNumber(Math.round(detailEntity.getHeartRateChart().getAverage())));
    }

    /**
     * The zone chart is drawn later through message 2, after the current binding has returned.
     * Without zones, the chart layout keeps whatever visibility it had before.
     */
    private void showHeartChart(SportDetailEntity2 entity) {
        if (entity.getHeartRateZones() != null) {
            heartChartLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * A null entity leaves the rows as they are. An entity for mode twelve takes the anaerobic
     * path and skips everything below.
     */
    public void bindEntity(SportDetailEntity2 entity) {

        if (entity == null) {
            return;
        }

        ActivityEntity activity = entity.getActivity();

        if (SportChartUtils.isModeTwelve(activity)) {
            bindAnaerobicData(entity);
            return;
        }

        // Mode ten shows whole metres (1523.7 m gives "1523"), and other modes show kilometres to
        // one decimal plus a trailing space ("1.5 "); String.format uses the default locale, so
        // the separator may be a comma.
        String range = SportChartUtils.isModeTen(activity)
                ? ("" + (int) activity.getDistanceInMeter())
                : (String.format("%.1f ", (activity.getDistanceInMeter() / 1000f)));

        distanceText.setText(range);

        bindTotalTime(activity);

        //平均配速或者平均速度
        String value = activity.getSportDurationInSecond() != 0 ? SportChartUtils.formatSpeedOrPaceByMode(activity.getMode(), (int) activity.getDistanceInMeter(), activity.getSportDurationInSecond()) : SportChartUtils.formatSpeedOrPace(SportChartUtils.isModeNine(activity), 0f, 0f);
        setItemText(averageSpeedLayout, value);

        bindCalorie(activity);

        //平均心率
        if (entity.getHeartRateChart() != null) {
            bindAverageHeartRate(entity);
        }

        String totalVal = SportChartUtils.formatInt(activity.getStepCount());
        setItemText(totalStepsLayout, totalVal);
        //平均步频
        if (entity.getCadenceChart() != null) {
            String stepAvg = SportChartUtils.formatWholeFloat(Math.round(entity.getCadenceChart().getAverage()));
            setItemText(averageStepsLayout, stepAvg);
        }

        showHeartChart(entity);

        // Runs after the generic binding, so for mode ten it overwrites the heart and step rows
        // written above; swapping the order would show heart rate and steps under the swim titles.
        if (SportChartUtils.isModeTen(entity.getActivity())) {
            //圈数
            String lapCount = SportChartUtils.formatPlainInt(entity.getActivity().getLapCount());
            setItemText(averageHeartLayout, lapCount);
            //池长
            String lapDistance = "" + entity.getActivity().getLapDistanceInCm() / 100;
            setItemText(totalStepsLayout, lapDistance);
            //泳姿
            String poseStr = getString(SportChartUtils.getSwimPoseNameRes(entity.getActivity().getPoseType()));
            setItemText(averageStepsLayout, poseStr);
        }

    }

    /**
     * data holds the time spent in each zone, and label holds string resource ids (the caller
     * passes getPaceZones). Column i takes label[i] and colors[i], so the first column gets the
     * color5 gradient.
     */
    private void drawHeartZoneChart(int[] data, int[] label) {

        if (data == null || label == null) {
            return;
        }

        int[][] colors = new int[][]{
                {R.color.sport_chart_heart_color5_start, R.color.sport_chart_heart_color5_end},
                {R.color.sport_chart_heart_color4_start, R.color.sport_chart_heart_color4_end},
                {R.color.sport_chart_heart_color3_start, R.color.sport_chart_heart_color3_end},
                {R.color.sport_chart_heart_color2_start, R.color.sport_chart_heart_color2_end},
                {R.color.sport_chart_heart_color1_start, R.color.sport_chart_heart_color1_end},
        };

        List<ColumnChartView.ColumnData> columns = new ArrayList<>();

        for (int i = 0; i < data.length; i++) {
            // Bar height is the raw zone value, and its caption is that value formatted as minutes
            // and seconds.
            columns.add(new ColumnChartView.ColumnData(contentView.getContext().getString(label[i]), data[i], SportChartUtils.formatMinutesSeconds(data[i]), getActivity().getResources().getColor(colors[i][0]), getActivity().getResources().getColor(colors[i][1])));
        }

        columnChart.setData(columns).refresh();
    }

    /**
     * Only the message is queued; when several arrive before handling, each one binds whatever
     * detailEntity holds at that moment.
     */
    private void setEntity(SportDetailEntity2 entity) {
        detailEntity = entity;
        handler.sendEmptyMessage(1);
    }

    /**
     * The three row helpers work only because every stat row uses the same child ids.
     */
    private void setItemText(LinearLayout itemLayout, String text) {
        ((TextView) itemLayout.findViewById(R.id.tvNumbers)).setText(text);
    }

    private void setItemIcon(LinearLayout itemLayout, int resid) {
        ((ImageView) itemLayout.findViewById(R.id.imgContent)).setImageResource(resid);
    }

    private void setItemTitle(LinearLayout itemLayout, int resid) {
        ((TextView) itemLayout.findViewById(R.id.tvContent)).setText(resid);
    }

    /**
     * Null until onCreateView has run initViews.
     */
    public NestedScrollView getScrollRoot() {
        return scrollRoot;
    }

    // 1: bind the current entity, 2: draw the heart rate zone chart
    private static class DetailHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep the fragment alive; once it is
         * collected, they are ignored.
         */
        private final WeakReference<SportDetailFragment> fragmentRef;

        private DetailHandler(SportDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            SportDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    fragment.bindEntity(fragment.detailEntity);
                    break;

                case 2:
                    // Zones are read again because detailEntity may have been replaced since
                    // message 2 was posted.
                    if (fragment.detailEntity.getHeartRateZones() != null) {
                        fragment.drawHeartZoneChart(fragment.detailEntity.getHeartRateZones(), fragment.detailEntity.getPaceZones());
                    }
                    break;
            }
        }
    }
}
