/*
 * Shows the connected device's alarms in a swipeable list and lets the user add, edit, toggle and
 * delete them. AlarmPresenter supplies the list through onAlarmsLoaded. The activity caps the list
 * at 10 entries if the presenter reports single alarm support, or 3 if not. Every change goes
 * through syncAlarm, which turns it into an AlarmParam and sends it with FeatureManager. One of
 * the SyncAlarmCallback subclasses then returns to the main thread, saves the entity to AlarmModel
 * and asks the presenter to reload. The alarms list is shared with AlarmAdapter, so it is changed
 * in place and never replaced.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.param.AlarmParam;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenu;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuBridge;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuCreator;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItem;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItemClickListener;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuRecyclerView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.EditAlarmPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AlarmClockActivity extends BaseActivity implements View.OnClickListener, EditAlarmPopupWindow.OnAlarmSaveListener, AlarmAdapter.OnAlarmClickListener, AlarmListener {
    @ViewInject(R.id.rvContent)
    SwipeMenuRecyclerView recyclerView;

    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.ivAdd)
    AlphaImageView addButton;

    @ViewInject(R.id.line)
    View divider;

    @ViewInject(R.id.root)
    LinearLayout rootLayout;

    @ViewInject(R.id.tvAlarmCountMsg)
    TextView countMsgView;

    private EditAlarmPopupWindow dialog;

    private AlarmPresenter presenter;

    private AlarmAdapter adapter;

    /**
     * Read once from the presenter in initPresenter. It sets maxCount and is passed to every
     * EditAlarmPopupWindow, and onSave rejects single alarms when it is false.
     */
    private boolean signalSupported;

    private boolean isAddMode;

    private final String TAG = "AlarmClockActivity";

    /**
     * Backing list handed to AlarmAdapter. Each load clears and refills it, so the adapter keeps
     * working on the same reference.
     */
    private List<AlarmEntity> alarms = new ArrayList<>();
    /**
     * The default of 3 is overwritten in initViews with 10 or 3, before the presenter is started.
     */
    private int maxCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before super.onCreate and setContentLayout, because Android does not accept window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_alarm_clock);
        // Fills the @ViewInject fields. initViews dereferences them, so injection has to come
        // first.
        x.view().inject(this);
        // The presenter must exist before initViews, which reads signalSupported and calls
        // presenter.start.
        initPresenter();
        initViews();
        setTitleText(getString(R.string.sync_alarm));
    }

    private void initPresenter() {
        presenter = new AlarmPresenter(this);
        signalSupported = presenter.isSingleAlarmSupported();

    }

    private void initViews() {
        titleView.setText(getString(R.string.alarm_title));
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        adapter = new AlarmAdapter(this, alarms, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuClickListener);

        // For example, with single alarm support the count message is formatted with "10", and
        // otherwise with "3".
        maxCount = signalSupported ? 10 : 3;
        countMsgView.setText(String.format(getString(R.string.alarm_max), String.valueOf(maxCount)));

        // Started only after the adapter is attached, so alarms delivered to onAlarmsLoaded land
        // in a list that is already displayed.
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.ivAdd:
                showAddDialog();
                break;
        }
    }

    private void showAddDialog() {
        isAddMode = true;
        // A null alarm makes the popup start a new entry. showEditDialog passes the existing
        // entity instead.
        dialog = new EditAlarmPopupWindow(this, this, null, signalSupported);
        dialog.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showEditDialog(AlarmEntity alarm) {
        isAddMode = false;
        dialog = new EditAlarmPopupWindow(this, this, alarm, signalSupported);
        dialog.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onAlarmsLoaded(List<AlarmEntity> list) {
        // Cleared and refilled in place because AlarmAdapter holds this same list object.
        alarms.clear();
        alarms.addAll(list);
        updateVisibility();
        adapter.notifyDataSetChanged();
    }

    private void updateVisibility() {
        int size = alarms.size();
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // With maxCount 3, sizes 0 to 2 show the add button and divider, and a size of exactly 3
        // hides them.
        if (size >= 0 && size < maxCount) {
            addButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        if (size == maxCount) {
            addButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }


    //弹出框保存按钮回调
    @Override
    public void onSave(EditAlarmPopupWindow.AlarmType alarmType, AlarmEntity alarm) {
        Logger.info(TAG, " 接收到的闹钟 = " + alarm);
        // The checks run in order: null alarm, single alarm without device support, repeat alarm
        // with no weekday chosen, then duplicates. Each failure returns before the loading
        // indicator is shown.
        if (null == alarm) {
            Logger.error(TAG, " Error 闹钟is null");
            return;
        }

        if (alarmType == EditAlarmPopupWindow.AlarmType.TYPE_SIGNAL && !signalSupported) {
            showToast(R.string.alarm_not_suport_signal);
            return;
        }
        if (alarmType == EditAlarmPopupWindow.AlarmType.TYPE_REPEAT && alarm.isOnceAlarm()) {
            showToast(R.string.choice_day_alarm);
            return;
        }

        if (!alarms.isEmpty()) {
            for (AlarmEntity a : alarms) {
                // A duplicate needs an equal time value, an identical weekday array and the same
                // once flag. Any difference, such as one extra weekday, lets the save go through.
                if (a.getTime().equals(alarm.getTime())
                        && Arrays.equals(a.getAlarmWeek(), alarm.getAlarmWeek())
                        && a.isOnceAlarm() == alarm.isOnceAlarm()) {
                    showToast(R.string.please_edit_alarm);
                    Logger.error(TAG, " 闹钟已经存在 : " + a);
                    return;
                }
            }
        }
        // The callback hides this indicator, either in onSyncSuccess or in
        // SyncAlarmCallback.onResult.
        showLoading();
        syncAlarm(alarm, new EditAlarmCallback(alarm));
    }

    /**
     * 点击某一项进入编辑
     */
    @Override
    public void onItemClick(AlarmEntity alarm) {
        Logger.info(TAG, "编辑的闹钟信息 =   " + alarm);
        showEditDialog(alarm);
    }

    /**
     * 点击某一项开关
     */
    @Override
    public void onSwitchToggle(AlarmEntity alarm) {
        showLoading();
        // Without single alarm support a once alarm cannot be toggled. The loading indicator shown
        // just above is hidden again before returning.
        if (!signalSupported && alarm.isOnceAlarm()) {
            Logger.info(TAG, "Empty. Need to choose at last one week.");
            hideLoading();
            return;
        }
        // The run flag is flipped on the entity before sending, because syncAlarm reads it to set
        // the device switch state.
        alarm.setRun(!alarm.isRun());
        syncAlarm(alarm, new EnableAlarmCallback(alarm));
    }

    private void syncAlarm(AlarmEntity alarm, NetCallback<FeatureItem> netCallback) {
        Logger.info(TAG, " 准备同步的闹钟信息 AlarmEntity = " + alarm);
        // For an invalid entity (deletion marks it invalid), hour and minute are sent as 0xff
        // instead of its real time.
        boolean enabled = alarm.isValid();
        boolean runEnable = alarm.isRun();
        int position = alarm.getId();
        AlarmParam param = new AlarmParam();
        // Entity ids are offset by 1001 to get the device slot. For example, id 1001 goes to slot
        // 0 and id 1003 to slot 2.
        param.setPosition(position - 1001);
        Alarm deviceAlarm = new Alarm();
        deviceAlarm.setSwitchState(runEnable);
        param.setAlarm(deviceAlarm);
        //无效的闹钟时间写为0xff
        deviceAlarm.setHour(enabled ? alarm.getHour() : 0xff);
        deviceAlarm.setMinute(enabled ? alarm.getMinute() : 0xff);

        // Copies seven weekday flags by index, so getAlarmWeek must hold at least seven entries.
        for (int weekday = 0; weekday < 7; weekday++) {
            deviceAlarm.setWeekFlag(weekday, alarm.getAlarmWeek()[weekday]);
        }
        FeatureItem featureItem = new FeatureItem(FeatureType.alarm, true, param);
        Logger.info(TAG, " 3. 将要同步的alarmData = " + param);
        // The outcome arrives through netCallback: onSuccess for the subclass's action, or
        // onResult for a failure.
        FeatureManager.getInstance().saveFeature(
                DeviceManager.getInstance(),
                featureItem,
                netCallback);
    }

    //开启的单次闹钟重新设置单次时间，否则清空提示信息
    private AlarmEntity normalizeAlarm(AlarmEntity alarm) {
        // The enable and edit callbacks both pass their entity through here before it is saved.
        if (alarm.isRun() && alarm.isOnceAlarm()) {
            AlarmEntity.enableOnceTime(alarm);
        } else {
            alarm.setMsg("");
        }
        return alarm;
    }

    private void onSyncSuccess(AlarmEntity alarmEntity) {
        // Saves locally only after the device has confirmed the change, then reloads so the list
        // matches the stored state.
        AlarmModel.getInstance().save(alarmEntity);
        hideLoading();
        showToast(R.string.sync_success);
        presenter.loadAlarms();
    }

    private  class EnableAlarmCallback extends SyncAlarmCallback{

        EnableAlarmCallback(AlarmEntity entity) {
            super(entity);
        }

        @Override
        public void onSuccess(FeatureItem newValue) {
            // Moved to the main thread because onSyncSuccess touches views and the shared list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "set alarm enable sync to device success");
                    onSyncSuccess(normalizeAlarm(entity));
                }
            });

        }

    }

    private class EditAlarmCallback extends SyncAlarmCallback {

        EditAlarmCallback(AlarmEntity entity) {
            super(entity);
        }

        @Override
        public void onSuccess(FeatureItem newValue) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "edit alarm sync to device success");
                    onSyncSuccess(normalizeAlarm(entity));
                }
            });
        }

    }

    private class DeleteAlarmCallback extends SyncAlarmCallback {

        DeleteAlarmCallback(AlarmEntity entity) {
            super(entity);
        }

        @Override
        public void onSuccess(FeatureItem newValue) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "delete alarm sync to device success");
                    // The entity is marked invalid again and dropped from the in-memory list
                    // before it is saved and the list is reloaded.
                    entity.setValid(false);
                    presenter.disableAlarm(entity);
                    alarms.remove(entity);
                    onSyncSuccess(entity);
                }
            });
        }

    }

    /**
     * Base for the three sync callbacks. It keeps the entity being synced and handles every
     * failure the same way, and the subclasses override only onSuccess.
     */
    private class SyncAlarmCallback extends NetCallback<FeatureItem> {

        AlarmEntity entity;

        SyncAlarmCallback(AlarmEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onResult(int errorCode, String errorMessage) {
            // Every error code leads to the same hide-and-toast on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showToast(R.string.sync_fail);
                }
            });
        }

        @Override
        public void onProgress(long total, long progress, boolean fromProtocol) {
            super.onProgress(total, progress, fromProtocol);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(FeatureItem newValue) {
        }

    }

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The alarm item height dimension is reused as the width of the delete button.
            int width = getResources().getDimensionPixelSize(R.dimen.alarm_item_height);
            SwipeMenuItem deleteItem = new SwipeMenuItem(AlarmClockActivity.this)
                    .setBackgroundColor(getResources().getColor(R.color.delete_bg))
                    .setText(getString(R.string.delete))
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // Only one item goes into the right menu, so the click handler checks menuPosition 0.
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener menuClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction) {
            // The menu is closed first, whichever item was tapped.
            menuBridge.closeMenu();
            // -1: 右侧菜单
            if (direction == -1 && menuPosition == 0) {
                final AlarmEntity alarm = adapter.getAlarm(adapterPosition);
                // If the adapter has no alarm at that position, the handler stops without showing
                // loading or syncing.
                if (null == alarm){
                    return;
                }
                showLoading();
                // Marking the alarm invalid makes syncAlarm write 0xff hour and minute to its
                // slot, which is how a deletion reaches the device.
                alarm.setValid(false);
                syncAlarm(alarm, new DeleteAlarmCallback(alarm));
            }
        }
    };

}
