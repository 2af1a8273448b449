/*
 * Shows a paged grid of watch faces for one category, asking the presenter for 30 at a time.
 * Pulling from the end loads the next page, while pulling from the start clears the list and
 * reloads from page 1. The `loading` and `noMoreData` flags gate every request, and a loading
 * dialog covers each one. Tapping a face opens `ChangeWatchFaceFragment` with the watch number of
 * that cell's entity.
 */
package com.yf.smart.weloopx.module.device.module.watchface.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.fragments.DialogFragmentHelper;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceListResult;
import com.yf.smart.weloopx.module.base.dialog.CancelableMessageDialog;
import com.yf.smart.weloopx.module.device.module.watchface.adapter.WatchfaceAdapter;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.WatchFaceListPresenter;

import java.util.ArrayList;

public class WatchFaceFragment extends BaseFragment implements WatchFaceListPresenter.WatchFaceListView {
    private final String logTag = "WatchFaceFragment";
    private int category; //表盘分类
    private int pageNo = 1; //请求的页数

    private CancelableMessageDialog loadingDialog;
    private WatchFaceListPresenter watchFacePresenter;

    private TextView mEmptyView;
    private WatchfaceAdapter adapter;
    private ArrayList<WatchfaceEntity> watchFaces = new ArrayList<>();

    /**
     * True from the moment a request is sent until `onListLoaded` or `onLoadError` clears it.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty; only a pull from the start clears it.
     */
    private boolean noMoreData = false;

    /**
     * The category id is stored under key "1", which `onAttach` reads.
     */
    public static WatchFaceFragment newInstance(int categoryID) {
        Bundle args = new Bundle();
        args.putInt("1", categoryID);
        WatchFaceFragment fragment = new WatchFaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        category = args.getInt("1");
        adapter = new WatchfaceAdapter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchFacePresenter = new WatchFaceListPresenter();
        watchFacePresenter.setView(this);
        createLoadingDialog(getString(R.string.loading_watch_face_list));
        // The pager shows its first page before the page is created, so that page loads here.
        if (getUserVisibleHint()) {
            loadWatchFaces();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreate there is no presenter yet; onCreate loads a page that is already shown.
        if (isVisibleToUser && watchFacePresenter != null) {
            // Loads only when nothing is held yet, so coming back to this page doesn't add a page
            // again.
            if(watchFaces.size() == 0) {
                loadWatchFaces();
            }
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watchface, container, false);

        mEmptyView = (TextView) rootView.findViewById(R.id.tvNothing);
        mEmptyView.setVisibility(View.GONE);
        final PullToRefreshGridView pullGrid = (PullToRefreshGridView) rootView.findViewById(R.id.pull_grid);
        // BOTH enables both the pull-from-start refresh and the pull-from-end load.
        pullGrid.setMode(PullToRefreshBase.Mode.BOTH);


        pullGrid.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<GridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Acts once the pull reaches `PULL_TO_REFRESH`; other states are ignored.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    switch (direction) {
                        case PULL_FROM_END:
                            Logger.warn(logTag, " Up more");
                            loadWatchFaces();
                            break;
                        case PULL_FROM_START:
                            Logger.warn(logTag, " Down refresh");
                            // Clears the list and resets the page and end flag before loading, so
                            // a refresh works even after the end was reached.
                            watchFaces.clear();
                            pageNo = 1;
                            noMoreData = false;
                            loadWatchFaces();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        GridView listView = pullGrid.getRefreshableView();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity is read from the tapped cell's tag; a null tag only logs.
                Object tag = view.getTag();
                if(tag != null) {
                    ChangeWatchFaceFragment.newInstance(getChildFragmentManager(), ((WatchfaceEntity)tag).getWatchNo());
                }else {
                    Logger.info(logTag, " Get tag error");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        watchFacePresenter.detachView();
    }

    private void loadWatchFaces() {
        // Skips while a load is running or once the end was already reached.
        if(loading || noMoreData) {
            return;
        }
        if(!isNetworkAvailable()) {
            showToast(R.string.net_unuse);
            return;
        }

        // Requests page `pageNo` of the category with 30 faces per page.
        showLoading();
        loading = true;
        watchFacePresenter.loadWatchFaceList(category, pageNo, 30);
    }

    @Override
    public void onListLoaded(final WatchfaceListResult result) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                loading = false;
                // A non-empty page advances `pageNo`, so after pages 1 and 2 the next request asks
                // for 3. An empty page marks the end, and the empty text shows only when nothing
                // was loaded at all.
                if (result.getDataList() != null && result.getDataList().size() != 0) {
                    mEmptyView.setVisibility(View.GONE);
                    pageNo++;

                    watchFaces.addAll( result.getDataList());
                    adapter.setEntities(watchFaces);
                    adapter.notifyDataSetChanged();

                } else {
                    noMoreData = true;
                    mEmptyView.setVisibility(watchFaces.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onLoadError(int statusCode) {
        // `pageNo` stays unchanged, so the next pull asks for the same page again.
        hideLoading();

        Logger.info(logTag, " 3. Update UI");
        loading = false;
        showToast(getStringSafe(R.string.error_getwatchface));
    }

    /**
     * Built once in `onCreate`, then shown and hidden around each request.
     */
    public void createLoadingDialog(String message) {
        loadingDialog = CancelableMessageDialog.newInstance(message);
    }

    public void showLoading() {
        DialogFragmentHelper.show(loadingDialog, getFragmentManager(), "loadFragmentDialog");
    }

    public void hideLoading() {
        DialogFragmentHelper.dismiss(loadingDialog);
    }
}
