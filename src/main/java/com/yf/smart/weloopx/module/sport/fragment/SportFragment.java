/*
 * Shows the sport tab: an auto-turning banner carousel above a list of per-mode sport statistics,
 * with pull-to-refresh. Two presenters load the data and report back through the BannerView and
 * SportStatisticView callbacks. The banner widget and the statistics adapter hold the lists by
 * reference, so the callbacks clear and refill those lists rather than replacing them. Loading
 * starts when the fragment becomes visible or is pulled to refresh, and statistics also reload
 * when the bus posts a successful sync. Tapping a statistic mode opens the record screen for that
 * mode.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.minelor.shark.SharkBrowser;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.sport.adapter.SportStatisticAdapter;
import com.yf.smart.weloopx.module.sport.presenter.BannerPresenter;
import com.yf.smart.weloopx.module.sport.presenter.BannerView;
import com.yf.smart.weloopx.module.sport.presenter.SportStatisticPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportStatisticView;
import com.yf.smart.weloopx.util.ErrorMessages;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.BannerHolderCreator;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.BannerPageListener;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.BannerViewHolder;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.ConvenientBanner;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class SportFragment extends BaseFragment
    implements SwipeRefreshLayout.OnRefreshListener, SportStatisticAdapter.OnModeClickListener, BannerView, SportStatisticView
{
    private static final String TAG= "SportFragment";

    RecyclerView recyclerView;
    ConvenientBanner banner;


    /**
     * Created in onCreate and null before it, which setUserVisibleHint checks before loading.
     */
    private BannerPresenter presenter;
    private SportStatisticPresenter statisticPresenter;

    private SportStatisticAdapter adapter;
    private List<BannerEntity> banners;
    private List<SportStatisticEntity> statistics;

    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init();

        presenter=new BannerPresenter(this);
        statisticPresenter=new SportStatisticPresenter(this);
    }

    /**
     * Inflated once and kept after onDestroyView, so a re-created view reuses the same widgets,
     * lists and adapter instead of inflating again.
     */
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView==null)
        {
            rootView=inflater.inflate(R.layout.fragment_sport, null);
            initViews();
            // The visible hint may have arrived before onCreate, when it could not load.
            if (getUserVisibleHint())
            {
                presenter.loadBanners();
                statisticPresenter.loadStatistics();
            }
        }

        // Registered on every onCreateView and unregistered in onDestroyView, so the pairing holds
        // even when the cached view is reused.
        BusProvider.getBus().register(this);
        return rootView;
    }


    @Subscribe
    public void onSyncDataSuccessEvent(SyncDataSuccessEvent event)
    {
        Logger.info(TAG, "SyncDataSuccessEvent");
        // Only the statistics are reloaded after a sync; the banners stay as they are.
        statisticPresenter.refreshStatistics();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        BusProvider.getBus().unregister(this);
    }

    private void initViews()
    {
        swipeRefresh=(SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setDistanceToTriggerSync(600);
        swipeRefresh.setOnRefreshListener(this);


        banner=(ConvenientBanner) rootView.findViewById(R.id.cbBanner);
        // The banner widget is given this list instance, and showBanners refills it in place so
        // the widget sees the new items.
        banners=new ArrayList<>();


        banner.setPages(new BannerHolderCreator<BannerViewHolder>()
        {
            @Override
            public BannerViewHolder createHolder()
            {
                return new BannerViewHolder();
            }
        }, banners)
                .setPageIndicator(new int[] { R.drawable.shape_indicator_normal, R.drawable.shape_indicator_focus });

        banner.startTurning(3500L);

        banner.setOnItemClickListener(new BannerPageListener()
        {
            @Override
            public void onItemClick(int position0)
            {
                // Ignores a page index beyond the current banner list.
                if (position0 < banners.size())
                {
                    BannerEntity entity=banners.get(position0);

                    // The third-party link takes priority. The plain url is opened through
                    // ACTION_VIEW only when the third-party link is empty; otherwise it serves as
                    // the in-app browser fallback in the catch block.
                    String thirdUrl=entity.getThirdurl();

                    if (!TextUtils.isEmpty(thirdUrl))
                    {
                        Uri uri=Uri.parse(thirdUrl);
                        Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            getActivity().startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // No app handles the third-party link; fall back to the in-app browser
                            if (!TextUtils.isEmpty(entity.getUrl()))
                            {
                                SharkBrowser.open(getActivity(), entity.getUrl());
                            }
                        }

                    }
                    else if (!TextUtils.isEmpty(entity.getUrl()))
                    {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(entity.getUrl()));
                        intent.setAction(Intent.ACTION_VIEW);
                        // As in the branch above, a link that no app can open is ignored.
                        try
                        {
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Logger.info(TAG, "No activity found for banner url");
                        }
                    }

                }

            }

        });


        recyclerView=(RecyclerView) rootView.findViewById(R.id.vgSportStatistic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        statistics=new ArrayList<>();

        // The adapter starts with the presenter's empty entries until the first load replaces
        // them.
        statistics.addAll(statisticPresenter.createEmptyStatistics());
        recyclerView.setAdapter(adapter=new SportStatisticAdapter(statistics, this));
        adapter.notifyDataSetChanged();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Both loads run again each time the page becomes visible. A hint delivered before
        // onCreate finds presenter null and is skipped, which is why onCreateView repeats the
        // visibility check.
        if (isVisibleToUser)
        {
            if (presenter!=null)
            {
                presenter.loadBanners();
                statisticPresenter.loadStatistics();
            }

        }



    }

    @Override
    public void showBanners(List<BannerEntity> banners)
    {
        Logger.debug(TAG, "Banner： 刷新UI的  "+banners);
        // An empty result keeps the banners already shown. The null check covers calls that arrive
        // before initViews has created the list.
        if (banners.size() > 0 && this.banners != null)
        {
            this.banners.clear();
            this.banners.addAll(banners);

            banner.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatisticsLoaded(List<SportStatisticEntity> statistics)
    {
        // swipeRefresh stays null until the view is built, so results that arrive earlier are
        // dropped instead of touching lists that do not exist yet.
        if (swipeRefresh==null)
        {
            Logger.info(TAG, "showSportStatistics, swipeRefresh is null");
            return;
        }
        swipeRefresh.setRefreshing(false);
        // Refills the list shared with the adapter in place, then notifies the adapter.
        this.statistics.clear();
        this.statistics.addAll(statistics);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errCode, String error)
    {
        if (swipeRefresh==null)
        {
            Logger.info(TAG, "showErrCode, swipeRefresh is null");
            return;
        }
        swipeRefresh.setRefreshing(false);
        // The toast needs a context, so after detachment an error only stops the spinner.
        if (getActivity()==null)
        {
            return;
        }

        Toast.makeText(getActivity(), ErrorMessages.getMessage(getActivity(), errCode, error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The presenters are released only here, since onDestroyView leaves them and the cached
        // view in place.
        presenter.release();
        statisticPresenter.detach();


    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh forces both reloads. The spinner is stopped by onStatisticsLoaded or
        // onError, not by the banner result.
        statisticPresenter.refreshStatistics();
        presenter.refreshBanners();
    }

    @Override
    public void onModeClick(int mode)
    {
        Activity activity=getActivity();
        // Skips navigation when the fragment is detached or its activity is finishing or
        // destroyed.
        if (activity==null || activity.isFinishing() || activity.isDestroyed())
        {
            return;
        }

        Intent intent=new Intent(activity, SportRecordActivity.class);
        // The receiving activity has to read the mode under this same extra key.
        intent.putExtra("W4Label.Mode", mode);
        activity.startActivity(intent);
    }


}
