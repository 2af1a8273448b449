/*
 * Shows one sport record as tabbed pages and shares the current page. onCreate reads the activity,
 * builds the views and registers on the bus before the presenter starts loading. showSportDetail
 * then builds the pages for the mode and sets the pager adapter. Sharing goes through share: the
 * map page first asks over the bus for a snapshot and waits in pendingShare until hideLoading,
 * while any other page goes to the presenter at once. The presenter's result callbacks close the
 * dialog and post the event that ends the map snapshot.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Produce;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.sport.adapter.FragmentListPagerAdapter;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicActionFragment;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicHeartRateFragment;
import com.yf.smart.weloopx.module.sport.fragment.PaceSpeedFragment;
import com.yf.smart.weloopx.module.sport.fragment.RunningTraceDetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportChartFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportDetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;
import com.yf.smart.weloopx.module.sport.presenter.SportSharePresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportShareView;
import com.yf.smart.weloopx.module.sport.widget.LoadingDialog;
import com.yf.smart.weloopx.module.sport.widget.ShareDialog;
import com.yf.smart.weloopx.module.sport.widget.SportViewPager;
import com.yf.smart.weloopx.util.ErrorMessages;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sport record: the activity comes in the "data" extra, SportSharePresenter loads its detail,
 * and the detail fragments of its mode are paged in a SportViewPager. The loaded detail reaches
 * the fragments as an UpdateFragmentEvent that this activity produces on the bus: each page gets
 * it when it registers there, however late its view is made. The share button offers WeChat,
 * Moments and saving the current page as an image.
 */
public class SportDetailActivity extends BaseActivity implements SportShareView, ShareDialog.ShareListener {

    private SportViewPager viewPager;
    private TabLayout tabLayout;
    private TextView sportTimeView;
    private LoadingDialog hintDialog;

    private ActivityEntity activityEntity;
    private SportSharePresenter presenter;
    /**
     * Null until the detail loads; the share button and produceDetail both check it.
     */
    private SportDetailEntity2 detailEntity;

    /**
     * Kept in step with pageNames and the tabs, so index i names the same page in all three, and
     * the pager's current item indexes them.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> pageNames = new ArrayList<>();

    /**
     * The share waiting for the map snapshot of the trace page: 1 WeChat, 2 Moments, 3 save.
     */
    private int pendingShare = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        // May be null, in which case the title falls back to mode 0 and the start time stays
        // blank.
        activityEntity = (ActivityEntity) getIntent().getSerializableExtra("data");
        initViews();
        // Registration makes produceDetail answer fragments that register later; it is undone in
        // onDestroy.
        BusProvider.getBus().register(this);

        hintDialog = new LoadingDialog(this, getString(R.string.sport_detail_loading));
        // The dialog stays up until showSportDetail or showError2 dismisses it.
        hintDialog.show();
        presenter = new SportSharePresenter(this, this, activityEntity);
        presenter.load();
    }

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until the detail is shown.
                if (detailEntity != null) {
                    ShareDialog.create(SportDetailActivity.this, SportDetailActivity.this).builder().show();
                }
            }
        });
        setTitleText(getString(modeNameRes(activityEntity == null ? 0 : activityEntity.getMode())));
        sportTimeView = (TextView) findViewById(R.id.tvSportStart);
        if (activityEntity != null) {
            sportTimeView.setText(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", activityEntity.getStartTimestampInSecond()));
        }

        viewPager = (SportViewPager) findViewById(R.id.vpSport);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The two listeners keep tabs and pager in step: a swipe moves the tab indicator, and a
        // tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dragging on the map moves the map, not the pages.
                viewPager.setCanScroll(!(fragments.get(position) instanceof RunningTraceDetailFragment));
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Modes 9, 10 and 12 have their own titles; every other mode, including the 0 used when no
     * activity came in, gets the running title.
     */
    private static int modeNameRes(int mode) {
        switch (mode) {
            case 9:
                return R.string.sport_detail_title_riding;
            case 10:
                return R.string.sport_detail_title_swimming;
            case 12:
                return R.string.sport_detail_title_anaerobic;
            default:
                return R.string.sport_detail_title_running;
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        // hintDialog and presenter are both made in onCreate, so here they are set.
        hintDialog.dismiss();
        presenter.release();
        super.onDestroy();
    }

    /**
     * Fragments that register on the bus after the detail has loaded get it from here.
     */
    @Produce
    public UpdateFragmentEvent produceDetail() {
        // Null before the detail loads, so a fragment that registers early gets nothing from here.
        // After showSportDetail, each registration gets a new event around the same detail.
        return detailEntity == null ? null : new UpdateFragmentEvent(detailEntity);
    }

    @Override
    public void showSportDetail(SportDetailEntity2 entity) {
        hintDialog.dismiss();
        // A result that arrives while the screen is finishing, or a null one, is dropped, and the
        // dialog is still closed.
        if (isFinishing() || entity == null) {
            return;
        }
        detailEntity = entity;
        // The pages must exist before the adapter is made from the fragments list.
        buildPages(entity);
        viewPager.setAdapter(new FragmentListPagerAdapter(getFragmentManager(), fragments));
        // buildPages adds a summary page in every branch, so index 0 exists. The map rule for
        // scrolling is applied here for the first page, since the page-change listener runs only
        // on a change of page.
        viewPager.setCanScroll(!(fragments.get(0) instanceof RunningTraceDetailFragment));
    }

    /**
     * The pages of the activity's mode: the map trace when there are GPS points, the summary, and
     * then the charts, laps or actions of the mode.
     */
    private void buildPages(SportDetailEntity2 entity) {
        // Clearing all three keeps them in step if a detail is shown again.
        fragments.clear();
        pageNames.clear();
        tabLayout.removeAllTabs();
        ActivityEntity activity = entity.getActivity();
        // A null or empty GPS list means no trace page, and the trace page is offered only outside
        // modes twelve and ten.
        boolean hasTrace = entity.getGpsItems() != null && !entity.getGpsItems().isEmpty();
        if (SportChartUtils.isModeTwelve(activity)) {
            addPage(SportDetailFragment.newInstance(entity), R.string.sport_detail_page_summary, "detail");
            addPage(AnaerobicActionFragment.newInstance(entity), R.string.sport_detail_page_actions, "actions");
            addPage(AnaerobicHeartRateFragment.newInstance(entity), R.string.sport_detail_page_heart_rate, "heartrate");
        } else if (SportChartUtils.isModeTen(activity)) {
            addPage(SportDetailFragment.newInstance(entity), R.string.sport_detail_page_summary, "detail");
            addPage(SportChartFragment.newInstance(entity), R.string.sport_detail_page_charts, "chart");
            addPage(SwimLapFragment.newInstance(entity), R.string.sport_detail_page_laps, "laps");
        } else {
            if (hasTrace) {
                RunningTraceDetailFragment trace = RunningTraceDetailFragment.newInstance(entity);
                // Gives the page this activity as the listener it reports its snapshot to (see
                // hideLoading).
                trace.setSnapshotListener(this);
                addPage(trace, R.string.sport_detail_page_trace, "locus");
            }
            addPage(SportDetailFragment.newInstance(entity), R.string.sport_detail_page_summary, "detail");
            addPage(SportChartFragment.newInstance(entity), R.string.sport_detail_page_charts, "chart");
            if (SportChartUtils.isModeFourOrEight(activity) || SportChartUtils.isModeNine(activity)) {
                // Mode nine gets a speed tab and modes four and eight get a pace tab, both on the
                // same fragment.
                addPage(PaceSpeedFragment.newInstance(entity), SportChartUtils.isModeNine(activity)
                        ? R.string.sport_detail_page_speed : R.string.sport_detail_page_pace, "pace");
            }
        }
    }

    /**
     * The name is never shown; shareCurrentPage builds the shared image's file name from it.
     */
    private void addPage(Fragment fragment, int titleRes, String name) {
        fragments.add(fragment);
        pageNames.add(name);
        tabLayout.addTab(tabLayout.newTab().setText(titleRes));
    }

    @Override
    public void showError2(int error) {
        hintDialog.dismiss();
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, ErrorMessages.getMessage(this, error, ""), Toast.LENGTH_SHORT).show();
    }

    /**
     * The presenter calls this when its share work is over (shared, saved or failed).
     */
    @Override
    public void showLoading() {
        hintDialog.dismiss();
    }

    /**
     * The trace page calls this once the map snapshot covers the map, so the page can be captured.
     */
    @Override
    public void hideLoading() {
        // Cleared before sharing, so a second call does nothing until share sets it again.
        if (pendingShare != 0) {
            int share = pendingShare;
            pendingShare = 0;
            shareCurrentPage(share);
        }
    }

    @Override
    public void onShareFinished(final int result) {
        // Posted to the UI thread because it touches the dialog and shows a toast. A result of 0
        // shows the saved message, and any other value shows the failure message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hintDialog.dismiss();
                // Ends the map snapshot asked for with the true event posted in share.
                BusProvider.getBus().post(new LocusSnapshotMapEvent(false));
                Toast.makeText(SportDetailActivity.this, result == 0 ? R.string.sport_share_saved
                        : R.string.sport_share_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showShareResult(int result) {
        // A share result is handled like a save result: nothing is shown on 0, and a failure toast
        // on anything else.
        showSaveResult(result);
    }

    @Override
    public void showSaveResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hintDialog.dismiss();
                BusProvider.getBus().post(new LocusSnapshotMapEvent(false));
                if (result != 0) {
                    Toast.makeText(SportDetailActivity.this, R.string.sport_share_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onWechatClick() {
        share(1);
    }

    @Override
    public void onWechatCircleClick() {
        share(2);
    }

    @Override
    public void onSaveClick() {
        share(3);
    }

    /**
     * The trace page is captured only after the map has been drawn into its snapshot image.
     */
    private void share(int how) {
        // The loading dialog is reused with new text and stays up until a result callback or
        // showLoading dismisses it.
        hintDialog.setHint(getString(R.string.sport_share_preparing));
        hintDialog.show();
        // On the map page, the choice is remembered and the page is asked over the bus to draw its
        // snapshot, and the capture waits for hideLoading. Any other page is captured now.
        if (fragments.get(viewPager.getCurrentItem()) instanceof RunningTraceDetailFragment) {
            pendingShare = how;
            BusProvider.getBus().post(new LocusSnapshotMapEvent(true));
        } else {
            shareCurrentPage(how);
        }
    }

    private void shareCurrentPage(int how) {
        int page = viewPager.getCurrentItem();
        View content = pageContent(fragments.get(page));
        // For example, the summary page of a record starting at 1000 saves as "1000_detail.jpg",
        // while the chart page saves as "chart.jpg".
        String fileName = pageNames.get(page) + ".jpg";
        // Only the map and chart images are always composed again, so the other pages carry the
        // record's start in their name.
        if (!"locus".equals(pageNames.get(page)) && !"chart".equals(pageNames.get(page))) {
            fileName = detailEntity.getActivity().getStartTimestampInSecond() + "_" + fileName;
        }
        // 1 shares to WeChat, 2 to Moments, and any other value (3) saves through the multi-image
        // call with a single entry.
        if (how == 1) {
            presenter.shareImage(sportTimeView, content, fileName);
        } else if (how == 2) {
            presenter.shareImageAlternate(sportTimeView, content, fileName);
        } else {
            Map<String, View> views = new HashMap<>();
            views.put(fileName, content);
            presenter.shareImages(sportTimeView, views);
        }
    }

    /**
     * Picks the view each page type exposes for capture. Any other fragment falls back to its root
     * view, which is null before its view is made.
     */
    private static View pageContent(Fragment fragment) {
        if (fragment instanceof RunningTraceDetailFragment) {
            return ((RunningTraceDetailFragment) fragment).getRootView();
        } else if (fragment instanceof SportDetailFragment) {
            return ((SportDetailFragment) fragment).getScrollRoot();
        } else if (fragment instanceof SportChartFragment) {
            return ((SportChartFragment) fragment).getScrollRoot();
        } else if (fragment instanceof PaceSpeedFragment) {
            return ((PaceSpeedFragment) fragment).getScrollRoot();
        } else if (fragment instanceof SwimLapFragment) {
            return ((SwimLapFragment) fragment).getScrollView();
        } else if (fragment instanceof AnaerobicActionFragment) {
            return ((AnaerobicActionFragment) fragment).getScrollRoot();
        }
        return fragment.getView();
    }
}
