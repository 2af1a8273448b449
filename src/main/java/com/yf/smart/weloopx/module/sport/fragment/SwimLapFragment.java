/*
 * Shows the lap table and swim totals of a session held in a serializable detail entity passed in
 * the arguments. An event-bus update can replace the entity: it stores the new value and posts
 * message 1 to a handler. The handler holds the fragment weakly, and on the thread that created
 * it, it refills the lap list and recomputes the totals row. Both the bus registration and the
 * handler belong to the view's lifetime, running from onCreateView to onDestroyView.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.sport.adapter.LapSpeedAdapter;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.ClashLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SwimLapFragment extends BaseFragment {
    private OutstandingNumberTextView totalDurationView;
    private OutstandingNumberTextView totalPullView;
    private OutstandingNumberTextView totalSwolfView;
    private NestedScrollView scrollView;
    private RecyclerView lapRecycler;
    private LinearLayout statisticsLayout;
    private LapHandler handler;
    private SportDetailEntity2 detailEntity;

    private LapSpeedAdapter lapAdapter;
    private List<LapSpeedEntity> laps;

    /**
     * Stores the entity under "sportDetailViewEntity", the key that onCreate reads back.
     */
    public static SwimLapFragment newInstance(final SportDetailEntity2 detailEntity) {
        final SwimLapFragment f = new SwimLapFragment();
        final Bundle _bundleInput = new Bundle();
        _bundleInput.putSerializable("sportDetailViewEntity", detailEntity);
        f.setArguments(_bundleInput);
        return f;
    }


    /**
     * Display goes through the handler's message queue. detailEntity is read only when the message
     * is handled, so a later update that arrives before then is the one shown.
     */
    private void updateDetail(SportDetailEntity2 entity2) {
        this.detailEntity = entity2;
        this.handler.sendEmptyMessage(1);
    }


    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        Logger.info("SwimLapFragment", "onUpdateFragmentEvent");
        updateDetail(event.getEntity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().get("sportDetailViewEntity") != null) {
            detailEntity = (SportDetailEntity2) getArguments().get("sportDetailViewEntity");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_swim_lap, null);
        statisticsLayout = (LinearLayout) v.findViewById(R.id.swimStatistics);

        totalDurationView = (OutstandingNumberTextView) v.findViewById(R.id.txtTotalDuration);
        totalPullView = (OutstandingNumberTextView) v.findViewById(R.id.txtTotalPullTime);
        totalSwolfView = (OutstandingNumberTextView) v.findViewById(R.id.txtTotalSwolf);
        scrollView = (NestedScrollView) v.findViewById(R.id.nsRoot);

        lapRecycler = (RecyclerView) v.findViewById(R.id.rvLap);
        lapRecycler.setLayoutManager(new ClashLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        initLapList();
        // Paired with the unregister in onDestroyView, so update events reach the fragment only
        // while its view exists.
        BusProvider.getBus().register(this);
        return v;
    }

    private void initLapList() {
        // The handler is created before the bus registration in onCreateView, so an update event
        // never finds it null.
        handler = new LapHandler(this);
        laps = new ArrayList<>();
        lapAdapter = new LapSpeedAdapter(laps);
        lapRecycler.setAdapter(lapAdapter);
    }

    /**
     * Does nothing for a null entity or a null lap list. Otherwise it replaces the adapter's list
     * in place and recomputes the totals from the same laps.
     */
    public void showDetail(SportDetailEntity2 entity2) {
        if (entity2 == null) {
            return;
        }
        if (entity2.getLapSpeeds() == null) {
            return;
        }
        laps.clear();
        laps.addAll(entity2.getLapSpeeds());
        lapAdapter.notifyDataSetChanged();

        updateTotals(entity2.getLapSpeeds());
    }


    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    private void updateTotals(List<LapSpeedEntity> laps) {
        // An empty or null lap list leaves the totals row untouched.
        if (laps == null || laps.size() == 0) {
            return;
        }
        statisticsLayout.setVisibility(View.VISIBLE);
        // (n + 1) % 2 == 0 holds for an odd lap count. For example, 3 laps gives 4 % 2 == 0, so
        // the row turns white; an even count keeps its current background.
        if (((laps.size() + 1) % 2) == 0) {
            statisticsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        int duration = 0;
        int shake = 0;
        int swolf = 0;
        for (int i = 0; i < laps.size(); i++) {
            final LapSpeedEntity lap = laps.get(i);
            // A null lap is skipped and does not break the sums.
            if (lap == null) {
                continue;
            }
            duration += lap.getDurationInSecond();
            shake += lap.getShakeCount();
            // swolf ends as total seconds plus total shake count. For example, laps of 40 s with
            // 20 and 45 s with 22 give 85, 42 and 127.
            swolf = duration + shake;
        }
        // The duration is shown as a time string through TimeUtil.formatHms; the other two totals
        // are shown as plain integers.
        totalDurationView.setText(TimeUtil.formatHms((long) duration));
        totalPullView.setText(String.valueOf(shake));
        totalSwolfView.setText(String.valueOf(swolf));
    }

    private static class LapHandler extends Handler {
        /**
         * The weak reference lets a queued message outlive the fragment without keeping it in
         * memory. Once the fragment is collected, messages are ignored.
         */
        private final WeakReference<SwimLapFragment> fragment;

        private LapHandler(final SwimLapFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SwimLapFragment f = fragment.get();
            if (f == null) {
                return;
            }
            // Only message 1, the one updateDetail sends, is handled; any other message does
            // nothing.
            if (msg.what == 1) {
                f.showDetail(f.detailEntity);
                return;
            }

        }
    }

}
