/*
 * Lists one mode's records in a RecyclerView whose items list mixes month headers and records. The
 * presenter, made with the mode, delivers records through showSportList. Each batch is split into
 * months, and each month gets a header whose totals are summed from its records as they are added.
 * Pull-down calls presenter.load with true to start again, and scrolling to the end calls it with
 * false to fetch further. hideLoading and showError end the refresh and update the adapter's
 * loading row.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.module.sport.adapter.SportItemAdapter;
import com.yf.smart.weloopx.module.sport.presenter.SportListPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportListView;
import com.yf.smart.weloopx.util.ErrorMessages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The records of one sport mode (the "W4Label.Mode" extra), newest first, each month under a
 * header with its totals. Scrolling to the loading row asks the presenter for the months before;
 * pulling down loads the list again from the current month.
 */
public class SportRecordActivity extends BaseActivity implements SportListView, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SportItemAdapter adapter;
    /**
     * Headers and records in display order; the adapter is notified after every change made here.
     */
    private final List<SportItemEntity> items = new ArrayList<>();
    private SportListPresenter presenter;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_record);
        // Mode 4 is used when the extra is missing.
        mode = getIntent().getIntExtra("W4Label.Mode", 4);
        initViews();

        presenter = new SportListPresenter(this, mode);
        // The spinner shows until the first list, an error or hideLoading turns it off.
        swipeRefresh.setRefreshing(true);
        presenter.start();
    }

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleText(getString(titleRes(mode)));

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rvSportRecord);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SportItemAdapter(items, mode);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The loading row at the end has come into sight: the older months are next.
                if (layoutManager.findLastVisibleItemPosition() == items.size() && !items.isEmpty()) {
                    presenter.load(false);
                }
            }
        });
    }

    /**
     * Modes 9, 10 and 12 have their own titles; all others, including the default 4, use the
     * running title.
     */
    private static int titleRes(int mode) {
        switch (mode) {
            case 9:
                return R.string.sport_record_title_riding;
            case 10:
                return R.string.sport_record_title_swimming;
            case 12:
                return R.string.sport_record_title_anaerobic;
            default:
                return R.string.sport_record_title_running;
        }
    }

    @Override
    public void onRefresh() {
        presenter.load(true);
    }

    /**
     * The presenter hands over whole months, newest first; a reset starts the list again.
     */
    @Override
    public void showSportList(List<SportItemEntity> sportItems, boolean reset) {
        swipeRefresh.setRefreshing(false);
        // Without a reset, the new months are appended after those already shown.
        if (reset) {
            items.clear();
        }
        addWithMonthHeaders(sportItems);
        adapter.notifyDataSetChanged();
    }

    private void addWithMonthHeaders(List<SportItemEntity> sportItems) {
        // Month state starts afresh for each batch, so the first record of every batch opens a
        // header.
        SportStatisticEntity month = null;
        int lastMonth = -1;
        Calendar calendar = Calendar.getInstance();
        for (SportItemEntity item : sportItems) {
            ActivityEntity activity = item.getActivityEntity();
            // Seconds become milliseconds as a long, and the device's default time zone decides
            // the month.
            calendar.setTimeInMillis(activity.getStartTimestampInSecond() * 1000L);
            // Year Y and month index M give Y*12+M, so December and the following January differ
            // by 1.
            int itemMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            if (month == null || itemMonth != lastMonth) {
                month = new SportStatisticEntity();
                month.setMode(mode);
                month.setTimeType(SportStatisticEntity.TimeType.MONTH.value);
                // The header's start is the start of the first record of that month met in the
                // batch.
                month.setStartTimeStampInSecond(activity.getStartTimestampInSecond());
                SportItemEntity header = new SportItemEntity();
                header.setViewType(SportItemEntity.ViewType.STATISTIC_TYPE);
                header.setSportStatistic(month);
                items.add(header);
                lastMonth = itemMonth;
            }
            addToMonth(month, activity);
            items.add(item);
        }
    }

    /**
     * The month's count, distance and time, its pace in seconds per kilometre, and for anaerobic
     * training its groups.
     */
    private static void addToMonth(SportStatisticEntity month, ActivityEntity activity) {
        month.setCount(month.getCount() + 1);
        // Metres are summed as a long.
        month.setDistance(month.getDistance() + (long) activity.getDistanceInMeter());
        // A record without its sport time counts from its start to its end.
        int seconds = activity.getSportDurationInSecond() > 0 ? activity.getSportDurationInSecond() : activity.getDurationInSecond();
        month.setTime(month.getTime() + seconds);
        month.setCalorie(month.getCalorie() + activity.getCalorieInSmallCal());
        if (month.getDistance() > 0) {
            // The pace is recomputed after each record from the running totals: 1800 s over 5000 m
            // gives 1800*1000/5000 = 360 s per km. While the distance is still 0 the pace stays
            // unset.
            month.setSpeedAverageInKm((int) (month.getTime() * 1000 / month.getDistance()));
        }
        if (activity.hasExtension()) {
            // Only records with an extension add groups.
            month.setGroupCount(month.getGroupCount() + activity.getExtension().getGroupCount());
        }
    }

    @Override
    public void showError(int error, String msg) {
        swipeRefresh.setRefreshing(false);
        String message = ErrorMessages.getMessage(this, error, msg);
        // The message also replaces the text of the adapter's loading row.
        adapter.setLoadingMessage(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
        // Both the pull spinner and the adapter's loading row are told to stop.
        adapter.hideLoading();
    }
}
