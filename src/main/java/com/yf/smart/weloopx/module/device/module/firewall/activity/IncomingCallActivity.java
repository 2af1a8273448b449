/*
 * Lists recorded incoming calls, lets the user delete one by swiping, and lets the user mark one
 * as allowed or prevented through a popup at the bottom of the screen. Records are reloaded from
 * IncomingCallRecordsPresenter in onResume, after each popup submission, and whenever an
 * UpdateAdapterEvent or UpdateIncomingCallRecordsEvent arrives on the bus. After each load,
 * refreshList chooses between the list and the empty layout. The records field is shared by
 * loading, refreshing and the swipe-delete listener, and the adapter is given that same list. The
 * activity registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenu;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuBridge;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuCreator;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItem;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItemClickListener;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuRecyclerView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.event.firewall.UpdateAdapterEvent;
import com.yf.smart.weloopx.event.firewall.UpdateIncomingCallRecordsEvent;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.IncomingCallPopupWindow;
import com.yf.smart.weloopx.module.device.module.firewall.adapter.IncomingCallRecordAdapter;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallRecordsPresenter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 来电记录页面
 */
public class IncomingCallActivity extends BaseActivity implements View.OnClickListener, IncomingCallPopupWindow.OnCallSetListener {

    @ViewInject(R.id.rvContent)
    SwipeMenuRecyclerView recordList;
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvRight)
    AlphaTextView rightText;
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tv_empty_info)
    TextView emptyInfoView;
    @ViewInject(R.id.empty)
    RelativeLayout emptyLayout;
    @ViewInject(R.id.root)
    View rootView;

    /**
     * Created on the first record click and then reused, with its policy and record replaced on
     * each later click.
     */
    private IncomingCallPopupWindow signPopup;
    private IncomingCallRecordsPresenter repository;
    private List<IncomingCallRecordEntity> records;
    private IncomingCallRecordAdapter adapter;

    /**
     * Adds one right-side delete item per row, with its width set to the row-height dimension so
     * the button is as wide as a row is tall.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int height = getResources().getDimensionPixelSize(R.dimen.incoming_call_history_item_height);

            SwipeMenuItem item = new SwipeMenuItem(IncomingCallActivity.this)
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
            // The menu is closed first, so a swipe in any direction other than -1 just closes it
            // and does nothing else.
            if (direction != -1) {
                return;
            }
            // Position 0 is the only item the creator adds, the delete button.
            if (menuPosition == 0) {
                // A null entity, for example for a position the adapter does not hold, makes the
                // click a no-op.
                IncomingCallRecordEntity record = adapter.getEntity(adapterPosition);
                if (record == null) {
                    return;
                }
                // The record is deleted from storage first, and then the in-memory list drops it
                // by index. This relies on records being the list the adapter shows, so that
                // adapterPosition points at the same entry in both.
                repository.deleteRecord(record);
                records.remove(adapterPosition);
                adapter.setEntities(records);
                // notifyItemRemoved removes just that row. refreshList then switches to the empty
                // layout if it was the last record.
                adapter.notifyItemRemoved(adapterPosition);
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the title feature cannot be requested once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_incomingcall);
        // Injection has to run before initViews, which uses every injected view.
        x.view().inject(this);
        // Staying registered until onDestroy means the reload events are also handled while
        // another screen covers this one.
        BusProvider.getBus().register(this);
        initViews();
        initData();
    }

    private void initViews() {
        backButton.setImageResource(R.drawable.back_black);
        titleView.setText(R.string.incoming_call_tip_title);
        rightText.setText(R.string.action_settings);
        rightText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        emptyInfoView.setText(getString(R.string.no_calls));
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setHasFixedSize(true);
        recordList.setSwipeMenuCreator(menuCreator);
        recordList.setSwipeMenuItemClickListener(menuClickListener);
    }

    private void initData() {
        repository = new IncomingCallRecordsPresenter();
        adapter = new IncomingCallRecordAdapter(this);
        // Row clicks from the adapter arrive in onClick, which sends views with id
        // call_history_root to onCallRecordClick.
        adapter.setItemClickListener(this);
        recordList.setAdapter(adapter);
    }

    private void loadRecords() {
        // Each load replaces the records field with the presenter's current list, so a later
        // swipe-delete indexes into the most recent load.
        records = repository.getRecords();
        refreshList();
    }

    private void refreshList() {
        // runOnUiThread keeps view changes on the main thread whichever thread calls loadRecords,
        // and it runs at once when already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a null or empty list the adapter is not updated, so it keeps its previous
                // entities, but the list itself is hidden behind the empty layout.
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
    protected void onResume() {
        super.onResume();
        // Reloading on every resume brings in changes made while the user was on another screen,
        // such as IncomingCallSettingActivity.
        loadRecords();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed when the activity pauses, so it is not left showing over a window
        // that is going into the background.
        if (signPopup != null && signPopup.isShowing()) {
            signPopup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Row views carry their record as the view tag, which onCallRecordClick reads.
            case R.id.call_history_root:
                onCallRecordClick(v);
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tvRight:
                startActivity(new Intent(this, IncomingCallSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubmit(IncomingCallPopupWindow.CallPolicy policy, IncomingCallRecordEntity record) {

        // Maps the popup choice to a sign type: TYPE_ALLOW stores 7 and any other policy stores 6.
        // These are the values onCallRecordClick reads back to pick the next policy.
        int type;
        if (policy == IncomingCallPopupWindow.CallPolicy.TYPE_ALLOW) {
            type = 7;
        } else {
            type = 6;
        }
        Logger.info("IncomingCallActivity", "开始提交号码类型 = " + type);
        repository.updateRecord(record, type);
        // Reloading after the update makes the list show the new sign type.
        loadRecords();
    }

    private void onCallRecordClick(View v) {
        // The clicked view's tag must be a non-null IncomingCallRecordEntity, because getSignType
        // is called on it right away.
        IncomingCallRecordEntity record = (IncomingCallRecordEntity) v.getTag();
        IncomingCallPopupWindow.CallPolicy policy = IncomingCallPopupWindow.CallPolicy.TYPE_PREVENT;
        int type = record.getSignType();
        // A sign type of 7 or 0 opens the popup with TYPE_PREVENT, and any other type opens it
        // with TYPE_ALLOW. For example, a record saved as allowed (7) next opens with prevent, and
        // one saved as prevented (6) next opens with allow.
        if (type != 7 && type != 0) {
            policy = IncomingCallPopupWindow.CallPolicy.TYPE_ALLOW;
        }
        if (signPopup == null) {
            signPopup = new IncomingCallPopupWindow(this, this, policy);
        } else {
            signPopup.setCallType(policy);
        }
        signPopup.setRecord(record);
        // Anchored to the root view at the bottom, centred horizontally, with no offset.
        signPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Both subscribers just reload. Otto dispatches by parameter type, so it does not matter that
     * the two methods share a name.
     */
    @Subscribe
    public void onUpdateIncomingCallRecord(UpdateAdapterEvent event) {
        loadRecords();
    }

    @Subscribe
    public void onUpdateIncomingCallRecord(UpdateIncomingCallRecordsEvent event) {
        loadRecords();
    }
}
