/*
 * Shows the black-list records from IncomingCallHandlingPresenter and lets the user remove one by
 * swiping to a delete button. Records are loaded in onResume, and refreshList then shows either
 * the list or the empty layout on the main thread. A swipe-delete passes the entity to
 * handleRecord and drops it from the local list that the adapter also holds. The screen does not
 * register with the event bus, so it refreshes only on resume and after its own deletions.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.ui.views.swiperecyclerview.SwipeMenu;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuBridge;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuCreator;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItem;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItemClickListener;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuRecyclerView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.device.module.firewall.adapter.IncomingCallBlackAdapter;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallHandlingPresenter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 来电黑名单
 */
public class IncomingCallBlackListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rvContent)
    SwipeMenuRecyclerView recordList;
    @ViewInject(R.id.empty)
    RelativeLayout emptyLayout;
    @ViewInject(R.id.tv_empty_info)
    TextView emptyInfoView;
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvTitle)
    TextView titleView;

    private List<IncomingCallRecordEntity> records;
    private IncomingCallHandlingPresenter repository;
    private IncomingCallBlackAdapter adapter;

    private final String tag = "IncomingCallBlackListActivity";

    /**
     * Each row gets one right-side delete item whose width matches the row-height dimension.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int height = getResources().getDimensionPixelSize(R.dimen.incoming_call_history_item_height);

            SwipeMenuItem item = new SwipeMenuItem(IncomingCallBlackListActivity.this)
                    .setBackgroundColor(getResources().getColor(R.color.delete_bg))
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(height)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(item);
        }
    };

    private SwipeMenuItemClickListener menuClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction) {
            menuBridge.closeMenu();
            // The menu is closed before this check, so swipes in other directions only close it.
            if (direction != -1) {
                return;
            }
            // Position 0 is the single delete item the creator adds.
            if (menuPosition == 0) {
                IncomingCallRecordEntity entity = adapter.getEntity(adapterPosition);
                if (entity == null) {
                    return;
                }
                // handleRecord is the only storage call made for a delete here. The local list
                // then drops the entity by object, which removes the first element equal to it,
                // rather than by index.
                repository.handleRecord(entity);
                records.remove(entity);
                adapter.setEntities(records);
                // Only the removed row is animated out, and refreshList then shows the empty
                // layout if no entries remain.
                adapter.notifyItemRemoved(adapterPosition);
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, since features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_black_list_setting);
        // Injection must happen before initViews, which uses the injected views.
        x.view().inject(this);
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up black-list changes made while this screen was covered.
        loadRecords();
    }

    private void initViews() {
        titleView.setText(getString(R.string.incoming_call_black_list_setting));
        backButton.setOnClickListener(this);
        emptyInfoView.setText(getString(R.string.no_black_list_records));
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setHasFixedSize(true);
        recordList.setSwipeMenuCreator(menuCreator);
        recordList.setSwipeMenuItemClickListener(menuClickListener);
    }

    private void initData() {
        repository = new IncomingCallHandlingPresenter();
        adapter = new IncomingCallBlackAdapter(this);
        recordList.setAdapter(adapter);
    }

    private void loadRecords() {
        // Replaces the shared list, so later swipe-deletes act on the latest load.
        records = repository.getRecords();
        refreshList();
    }

    private void refreshList(){
        // Runs immediately when already on the main thread and is posted there otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a null or empty result the adapter keeps its old entities, but the list
                // view is hidden.
                if (records == null || records.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recordList.setVisibility(View.GONE);
                } else {
                    adapter.setEntities(records);
                    emptyLayout.setVisibility(View.GONE);
                    recordList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is wired to this listener, so it is the only case with an
            // effect.
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
