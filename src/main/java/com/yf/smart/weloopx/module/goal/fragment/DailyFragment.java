/*
 * Keeps one date in happenDate, taken from the arguments or from setHappenDate, and ties two
 * presenters to the view's life: startPresenters in onCreateView, stopPresenters in onDestroyView
 * or when the date changes. DailyDataPresenter reports through showData, showLoading and
 * showNoData; showLoading in turn asks SyncDataPresenter to sync that date, whose progress and
 * result come back through the SyncDataView callbacks to the single state line. Every callback
 * switches to the main thread before binding the gain, activity and heart rate sections.
 */
package com.yf.smart.weloopx.module.goal.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.goal.activity.HeartRateChartViewActivity;
import com.yf.smart.weloopx.module.goal.adapter.ActivityAdapter;
import com.yf.smart.weloopx.module.goal.presenter.DailyDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.DailyDataView;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataView;
import com.yf.smart.weloopx.module.goal.widget.RoundRectView;
import com.yf.smart.weloopx.util.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One page of the daily tab: the day's steps against its goal, distance and calories, the latest
 * heart rate and the day's activities. A day without data is fetched through a sync for that date
 * (today from the watch, other days from the server).
 */
public class DailyFragment extends BaseFragment implements DailyDataView, SyncDataView, View.OnClickListener {

    /**
     * The view that holds the daily pages.
     */
    public interface View2 {

        /**
         * Shows the page of today.
         */
        void scrollToToday();
    }

    /**
     * Argument key under which newInstance and setHappenDate store the date.
     */
    private static final String KEY_HAPPEN_DATE = "happen_date";

    /**
     * Date string handed to both presenters, the activity list and the heart rate chart; it also
     * decides whether the back-to-today link shows.
     */
    private String happenDate;

    private View rootView;
    private TextView stepsView;
    private TextView goalView;
    private RoundRectView goalProgressView;
    private TextView distanceView;
    private TextView calorieView;
    private TextView heartRateView;
    private TextView syncStateView;
    private RecyclerView activityList;

    /**
     * Non-null only from startPresenters to stopPresenters, which is how setHappenDate knows
     * whether a view is showing.
     */
    private DailyDataPresenter dataPresenter;
    private SyncDataPresenter syncPresenter;

    public static DailyFragment newInstance(String happenDate) {
        DailyFragment fragment = new DailyFragment();
        Bundle args = new Bundle();
        args.putString(KEY_HAPPEN_DATE, happenDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the date this page shows; a page whose view exists reloads when the date changes.
     */
    public void setHappenDate(String happenDate) {
        // TextUtils.equals treats two nulls as equal, so repeating the current date, null
        // included, does nothing.
        if (TextUtils.equals(this.happenDate, happenDate)) {
            return;
        }
        this.happenDate = happenDate;
        // Writing the arguments too keeps the new date when the fragment is rebuilt from them.
        if (getArguments() != null) {
            getArguments().putString(KEY_HAPPEN_DATE, happenDate);
        }
        if (dataPresenter != null) {
            // Both presenters are recreated, since DailyDataPresenter is built for one date.
            stopPresenters();
            startPresenters();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // A date set before onCreate is kept; the arguments only fill in a missing one.
        if (happenDate == null && getArguments() != null) {
            happenDate = getArguments().getString(KEY_HAPPEN_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily, container, false);
        stepsView = (TextView) rootView.findViewById(R.id.tvSteps);
        goalView = (TextView) rootView.findViewById(R.id.tvGoal);
        goalProgressView = (RoundRectView) rootView.findViewById(R.id.rrGoal);
        distanceView = (TextView) rootView.findViewById(R.id.tvDistance);
        calorieView = (TextView) rootView.findViewById(R.id.tvCalorie);
        heartRateView = (TextView) rootView.findViewById(R.id.tvHeartRate);
        syncStateView = (TextView) rootView.findViewById(R.id.tvSyncState);
        rootView.findViewById(R.id.llHeartRate).setOnClickListener(this);

        TextView backToToday = (TextView) rootView.findViewById(R.id.tvBackToToday);
        backToToday.setOnClickListener(this);
        backToToday.setVisibility(DateHelper.isToday(happenDate) ? View.GONE : View.VISIBLE);

        activityList = (RecyclerView) rootView.findViewById(R.id.rvActivities);
        activityList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // Started last, because the presenters' callbacks write into the views found above.
        startPresenters();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stopping here pairs with starting in onCreateView, so each new view gets fresh
        // presenters.
        stopPresenters();
        super.onDestroyView();
    }

    private void startPresenters() {
        // The sync presenter exists before the data presenter starts, since showLoading passes the
        // sync to it.
        syncPresenter = new SyncDataPresenter(this);
        dataPresenter = new DailyDataPresenter(this, happenDate);
        dataPresenter.start();
    }

    private void stopPresenters() {
        if (dataPresenter != null) {
            dataPresenter.stop();
            dataPresenter = null;
        }
        if (syncPresenter != null) {
            syncPresenter.release();
            syncPresenter = null;
        }
    }

    @Override
    public void showData(final DailyCacheEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Callbacks that come before any view is created are dropped.
                if (rootView == null) {
                    return;
                }
                // A null entity clears all three sections, showing zeros, "--" and an empty list.
                if (entity == null) {
                    bindGain(null);
                    bindActivities(null);
                    bindHeartRate(null);
                    return;
                }
                bindGain(entity.getDailyGainEntity());
                bindActivities(entity.getActivityEntities());
                bindHeartRate(entity.getHeartRateEntities());
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Besides showing the state, this starts the sync for the page's date; after
                // stopPresenters the sync presenter is gone and nothing happens.
                if (rootView == null || syncPresenter == null) {
                    return;
                }
                syncStateView.setVisibility(View.VISIBLE);
                syncStateView.setText(R.string.daily_syncing);
                syncPresenter.startSync(happenDate);
            }
        });
    }

    @Override
    public void showNoData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    return;
                }
                bindGain(null);
                bindActivities(null);
                bindHeartRate(null);
                syncStateView.setVisibility(View.VISIBLE);
                syncStateView.setText(R.string.daily_no_data);
            }
        });
    }

    private void bindGain(DailyGainEntity gain) {
        // Anything isValid rejects is shown as zero steps, no goal, 0.00 km and zero calories.
        boolean valid = DailyGainEntity.isValid(gain);
        int steps = valid ? gain.getStepCount() : 0;
        int goal = valid ? gain.getGoal() : 0;
        stepsView.setText(String.valueOf(steps));
        if (goal > 0) {
            goalView.setText(getString(R.string.daily_goal_format, goal));
            // The bar fills by steps over goal, capped at full: 5000 of 10000 gives 0.5, 12000 of
            // 10000 gives 1.
            goalProgressView.setProgress(Math.min(1f, (float) steps / goal));
        } else {
            goalView.setText(R.string.daily_goal_none);
            goalProgressView.setProgress(0f);
        }
        // Distance is stored in metres and calories in small calories.
        distanceView.setText(String.format(Locale.US, "%.2f km", (valid ? gain.getDistance() : 0) / 1000f));
        // Example: 5230 m shows as "5.23 km" and 253400 calories are rounded to 253; Locale.US
        // keeps the decimal point a dot.
        calorieView.setText(getString(R.string.daily_calorie_format, valid ? Math.round(gain.getCalorie() / 1000f) : 0));
    }

    private void bindActivities(List<ActivityEntity> activities) {
        // A null list gives an empty adapter; otherwise only the entries filterActivities keeps
        // are shown.
        List<ActivityEntity> shown = activities == null ? new ArrayList<ActivityEntity>()
                : ActivityAdapter.filterActivities(activities);
        activityList.setAdapter(new ActivityAdapter(rootView.getContext(), happenDate, shown));
    }

    private void bindHeartRate(List<HeartRateEntity> heartRates) {
        HeartRateEntity latest = null;
        if (heartRates != null) {
            for (HeartRateEntity entity : heartRates) {
                // The latest reading is the one with the largest getHappenDate among those above
                // zero; for equal times the first stays. Example: readings (t=10, 72) and (t=20,
                // 0) show 72bpm, the zero being skipped.
                if (entity.getTimes() > 0 && (latest == null || entity.getHappenDate() > latest.getHappenDate())) {
                    latest = entity;
                }
            }
        }
        // "--" when there is no list or no reading above zero.
        heartRateView.setText(latest == null ? "--" : latest.getTimes() + "bpm");
    }

    @Override
    public void onSyncResult(final int resultType, final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    return;
                }
                Logger.info("DailyFragment", happenDate + " sync result " + resultType);
                // A failed sync says why (the code is the message's resource); a finished one
                // hides the state line, the new data arrives through the data presenter.
                String message = resultType < 0 ? getStringSafe(errorCode) : "";
                syncStateView.setText(message);
                syncStateView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onSyncProgress(final int count, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A report without a positive total is ignored, so no "n/0" is shown.
                if (rootView == null || total <= 0) {
                    return;
                }
                syncStateView.setVisibility(View.VISIBLE);
                syncStateView.setText(getString(R.string.daily_sync_progress, count, total));
            }
        });
    }

    @Override
    public void onAutoSyncStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    return;
                }
                syncStateView.setVisibility(View.VISIBLE);
                // An automatic sync shows the same syncing text as one this page started.
                syncStateView.setText(R.string.daily_syncing);
            }
        });
    }

    @Override
    public void onSyncDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    return;
                }
                // A disconnect hides the state line, whatever it showed.
                syncStateView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHeartRate: {
                Intent intent = new Intent(view.getContext(), HeartRateChartViewActivity.class);
                // The chart opens on this page's date, under the extra key "happenDate".
                intent.putExtra("happenDate", happenDate);
                startActivity(intent);
            }
            break;

            case R.id.tvBackToToday: {
                Fragment parent = getParentFragment();
                // Only a parent fragment that implements View2 can act on this; otherwise the
                // click does nothing.
                if (parent instanceof View2) {
                    ((View2) parent).scrollToToday();
                }
            }
            break;
        }
    }
}
