/*
 * Shows the pace and speed summary for one sport record: fastest and slowest pace, average pace or
 * speed, distance and time for the whole course, and a list of per-lap pace entries. The record
 * comes from the fragment arguments at creation, and later from UpdateFragmentEvent on the bus. In
 * both cases requestRefresh stores the record and posts message 1 to PaceHandler, which calls
 * refreshIfAvailable and then bindSportDetail. paceCircles is the same list instance given to
 * PaceCircleAdapter, so bindSportDetail clears it, refills it and then calls refresh on the
 * adapter. The fragment registers on the bus in onCreateView and unregisters in onDestroyView.
 */
package com.yf.smart.weloopx.module.sport.fragment;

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
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.sport.adapter.PaceCircleAdapter;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.ClashLinearLayoutManager;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PaceSpeedFragment extends BaseFragment {

    /**
     * The record is stored under the key "sportDetailViewEntity", which onCreate reads back;
     * putSerializable requires the record to be Serializable.
     */
    public static PaceSpeedFragment newInstance(SportDetailEntity2 sportDetail) {

        PaceSpeedFragment fragment = new PaceSpeedFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable("sportDetailViewEntity", sportDetail);

        fragment.setArguments(bundle);

        return fragment;
    }

    private static String TAG = "f";

    private TextView fastPaceText;
    private TextView slowPaceText;
    private TextView avgPaceText;

    private RecyclerView paceList;
    private TextView tipsText;
    private TextView descText;
    private View rootView;
    private SportDetailEntity2 sportDetail;
    /**
     * This list is shared with paceAdapter, so it must stay the same instance; the adapter only
     * sees the contents that bindSportDetail puts into it.
     */
    private List<PaceCircleEntity> paceCircles;
    private PaceCircleAdapter paceAdapter;
    private PaceHandler uiHandler;
    private NestedScrollView scrollRoot;
    private OutstandingNumberTextView wholeCourseText;
    private OutstandingNumberTextView usedTimeText;
    private LinearLayout statisticsLayout;

    /**
     * When the page becomes visible while this is set, the stored record is requested again; when
     * the page is hidden, the flag is cleared.
     */
    private boolean needsRefresh = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set only when the argument is present, so a missing key leaves sportDetail
        // null.
        if (getArguments().get("sportDetailViewEntity") != null) {
            sportDetail = (SportDetailEntity2) getArguments().get("sportDetailViewEntity");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later onCreateView returns the same
        // hierarchy and adapter instead of building them again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pace_speed, null);
            initViews();
            initAdapter();
        }
        // Registration runs on every onCreateView and is paired with the unregister call in
        // onDestroyView, so bus events arrive only while a view exists.
        BusProvider.getBus().register(this);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (needsRefresh) {
                requestRefresh(sportDetail);
            }
        } else {
            if (needsRefresh) {
                needsRefresh = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getBus().unregister(this);
    }

    private void initViews() {
        paceList = (RecyclerView) rootView.findViewById(R.id.rvPace);
        avgPaceText = (TextView) rootView.findViewById(R.id.tvAvgPace);
        fastPaceText = (TextView) rootView.findViewById(R.id.tvFastPace);
        slowPaceText = (TextView) rootView.findViewById(R.id.tvSlowPace);
        tipsText = (TextView) rootView.findViewById(R.id.txtTips);
        descText = (TextView) rootView.findViewById(R.id.tvSportPaceDesc);
        scrollRoot = (NestedScrollView) rootView.findViewById(R.id.nsRoot);
        paceList.setLayoutManager(new ClashLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        usedTimeText = (OutstandingNumberTextView) rootView.findViewById(R.id.txtUsedTime);
        wholeCourseText = (OutstandingNumberTextView) rootView.findViewById(R.id.txtWholeCourse);
        statisticsLayout = (LinearLayout) rootView.findViewById(R.id.lilStatistics);
    }

    private void initAdapter() {
        // requestRefresh posts to this handler, so initAdapter must have run first.
        uiHandler = new PaceHandler(this);
        paceCircles = new ArrayList<>();
        // The adapter takes the sport mode from the record read in onCreate, so sportDetail must
        // already be set when the first view is created.
        paceAdapter = new PaceCircleAdapter(getActivity().getApplicationContext(), paceCircles, sportDetail.getActivity().getMode());
        paceList.setAdapter(paceAdapter);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent e) {
        Logger.info(TAG, "onUpdateFragmentEvent");
        requestRefresh(e.getEntity());
    }

    private void refreshIfAvailable(SportDetailEntity2 sportDetail) {
        if (sportDetail == null) return;
        bindSportDetail(sportDetail);
    }

    /**
     * The record is stored before the message is posted, and the handler reads
     * fragment.sportDetail when it runs, so queued requests each bind the latest stored record.
     */
    private void requestRefresh(SportDetailEntity2 map) {
        sportDetail = map;
        uiHandler.sendEmptyMessage(1);
    }

    private void bindSportDetail(SportDetailEntity2 sportDetail) {
        if (sportDetail != null) {
            // Index 0 holds the fastest pace and index 1 the slowest; a null result shows "--" in
            // both fields.
            String[] fastAndSlow = SportChartUtils.buildPaceRange(sportDetail);
            if (fastAndSlow != null) {
                fastPaceText.setText(fastAndSlow[0]);
                slowPaceText.setText(fastAndSlow[1]);
            } else {
                fastPaceText.setText("--");
                slowPaceText.setText("--");
            }

            // When isModeNine is true, the average is shown as a speed: "km/h" is appended and the
            // description switches to the cycling-time text.
            boolean isSpeed = SportChartUtils.isModeNine(sportDetail.getActivity());
            // The distance is cut to whole meters by the int cast before it is formatted.
            String avg = SportChartUtils.formatSpeedOrPace(
                    isSpeed,
                    (int) sportDetail.getActivity().getDistanceInMeter(),
                    sportDetail.getActivity().getSportDurationInSecond()
            );

            if (isSpeed) {
                avg += "km/h";
                descText.setText(getString(R.string.sport_cycling_time));
            }

            avgPaceText.setText(avg);

            // The list is cleared on every bind, so a repeated update replaces the rows instead of
            // adding to them.
            paceCircles.clear();

            if (sportDetail.getPaceCircles() != null && sportDetail.getPaceCircles().size() > 0) {

                paceCircles.addAll(sportDetail.getPaceCircles());

                statisticsLayout.setVisibility(View.VISIBLE);

                // Meters are shown as kilometers with one decimal and a trailing space, e.g. 5234
                // m gives "5.2 ". The default locale decides the decimal separator.
                String distance = String.format("%.1f ", sportDetail.getActivity().getDistanceInMeter() / 1000.0f);

                String distanceBold = String.format(getString(R.string.pace_speed_distance_format), distance);

                wholeCourseText.setText(distanceBold);

                String timeStr = TimeUtil.formatHms(sportDetail.getActivity().getSportDurationInSecond());

                String timeBold = String.format(getString(R.string.pace_speed_taste_format), timeStr);

                usedTimeText.setText(timeBold);

                // The tip appears only when there is more than one lap entry; with exactly one,
                // tipsText keeps its earlier state.
                if (sportDetail.getPaceCircles().size() > 1) {
                    tipsText.setText(getString(R.string.no_full_circle_tips));
                    tipsText.setVisibility(View.VISIBLE);
                }
            } else {
                // With no lap entries, the statistics block is hidden and the no-lap tip is shown
                // instead.
                tipsText.setText(getString(R.string.no_pace_circle_tips));
                tipsText.setVisibility(View.VISIBLE);
                statisticsLayout.setVisibility(View.GONE);
            }

            paceAdapter.refresh();

        }
    }

    /**
     * The fragment is held weakly so queued messages don't keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class PaceHandler extends Handler {

        private final WeakReference<PaceSpeedFragment> fragmentRef;

        private PaceHandler(PaceSpeedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {

            PaceSpeedFragment fragment = fragmentRef.get();

            if (fragment == null) return;

            // Only what == 1 is handled; any other message is ignored.
            switch (message.what) {
                case 1:
                    fragment.refreshIfAvailable(fragment.sportDetail);
                    break;
            }
        }
    }

    /**
     * This stays null until the first onCreateView has run.
     */
    public NestedScrollView getScrollRoot() {
        return scrollRoot;
    }
}
