/*
 * Drives device data syncing for a screen and relays its progress. The constructor subscribes to
 * DeviceManager connection changes. startSync and autoSyncIfDue submit jobs to SyncManager with
 * this presenter as listener, and the two onProgress callbacks forward progress and the final
 * result to the view. autoSyncIfDue also triggers an incoming-call record check at an interval.
 * release() detaches from the connection manager and from the last task started with startSync.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionListener;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.base.event.DeviceSyncTask;
import com.yf.smart.weloopx.module.base.event.SyncListener;
import com.yf.smart.weloopx.module.base.event.SyncManager;
import com.yf.smart.weloopx.module.base.event.SyncTask;
import com.yf.smart.weloopx.module.device.model.SyncDeviceDataManager;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallBusiness;
import com.yf.smart.weloopx.util.ErrorMessages;

public class SyncDataPresenter implements SyncListener {

    private SyncDataView view;

    /**
     * Set when a date sync starts and cleared when a result arrives.
     */
    private boolean syncing      = false;
    private Handler handler;
    private SyncTask syncTask;

    private ConnectionListener connectionListener;

    public SyncDataPresenter(SyncDataView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
        registerConnectionCallback();
    }

    private void registerConnectionCallback() {
        connectionListener = new ConnectionListener(){
            @Override
            public void onStateChanged(Object who, ConnectionState newState) {
                // Every state other than connected or protocolInstalled reaches the view as a lost
                // connection, so each such state change triggers its own callback.
                if (newState == ConnectionState.connected || newState == ConnectionState.protocolInstalled) {
                    // do nothing
                } else {
                    Logger.error("OneDailyFragment SyncDataPresenter","SyncDataPresenter, btConnectionCallback state = " + newState);
                    onConnectionLost();
                }
            }
        };
        DeviceManager.getInstance().addListener(connectionListener);
    }

    private void unregisterConnectionCallback() {
        if (connectionListener != null) {
            DeviceManager.getInstance().removeListener(connectionListener);
        }
    }

    public void startSync(String happenDate) {
        syncing = true;
        // The returned task is kept so release() can remove this listener; a second call replaces
        // it, and only the newer task is detached later.
        syncTask = SyncManager.getInstance().submitForDate(happenDate, this);
    }


    public void startSyncData(String happenDate) {
        Logger.infoAndRecord("OneDailyFragment SyncDataPresenter", "startSyncData happenDate = " + happenDate);
        // Submits without a listener, so this presenter receives no progress or result for this
        // date.
        SyncManager.getInstance().submitForDate(happenDate);
    }

    public void autoSyncIfDue(int expireTimeMinutes){
        // The last sync time is stored in seconds; duration counts whole minutes since then, e.g.
        // 150 seconds ago gives 2.
        long lastTime = UserManager.getInstance().getLastSyncTime() * 1000L;
        long duration = (System.currentTimeMillis() - lastTime) / 60000;
        if (duration >= expireTimeMinutes) {
            String today = TimeUtil.formatNow("yyyy-MM-dd");
            if (DeviceManager.getInstance().getState().isConnected()) {
                Logger.info("OneDailyFragment SyncDataPresenter", "tryToAutoSyncFromBack, exceed " + expireTimeMinutes + "minutes and is " +
                        "connected, prepare to auto sync");
                // Submitted only while connected; otherwise nothing is queued and the view is not
                // told.
                SyncManager.getInstance().submit(new DeviceSyncTask(), this);

                if (view != null) {
                    view.onAutoSyncStart();
                }
            }
        }
        //检查来电记录
        String nowTime = TimeUtil.formatNow("yyyy-MM-dd HH:mm");
        // A missing stored time defaults to the current minute, which measures as 0 minutes and
        // does not trigger the check.
        String lastCallTime = AppPreferences.getInstance().getPreferences().getString("KEY_LAST_HANDLE_INCOMING_CALL_TIME", TimeUtil.formatNow("yyyy-MM-dd HH:mm"));
        long durationCallTime = TimeUtil.minutesBetweenStrings(lastCallTime, nowTime);
        boolean loggedIn = ErrorMessages.isLoggedIn();
        // The interval is 12 hours (720 minutes), cut to 5 minutes when the KEY_SERVER_ALPHA
        // preference is true.
        long syncTime = 12 * 60;
        if(AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false)){
            syncTime = 5; //5分钟
        }
        // This runs whether or not an auto sync was submitted above; saving the time afterwards
        // starts a new interval.
        if(durationCallTime >= syncTime && loggedIn && SyncDeviceDataManager.syncCount == 0){
            //距上次检查超过间隔、已登录且当前无同步时，进行通话记录检查
            Logger.infoAndRecord("OneDailyFragment SyncDataPresenter", " invoke runCheckIncomingCallRecords() ....");
            FirewallBusiness.getInstance().checkIncomingRecords();
            String callTime = TimeUtil.formatNow("yyyy-MM-dd HH:mm");
            AppPreferences.getInstance().getPreferences().putString("KEY_LAST_HANDLE_INCOMING_CALL_TIME",
                    callTime);
        }
    }




    @Override
    public void onProgress(int count, int total, int elapseInSeconds) {
        if (view != null) {
            view.onSyncProgress(count, total);
        }
    }

    @Override
    public void onProgress(int resultType,int errorCode) {
        Logger.info("OneDailyFragment SyncDataPresenter", "onResult, resultType = " + resultType);
        syncing = false;
        if (view != null) {
            view.onSyncResult(resultType, errorCode);
        }
    }

    public void onConnectionLost() {
        if (view != null) {
            view.onSyncDisconnected();
        }
    }

    /**
     * Until this runs, DeviceManager keeps the connection listener, and through it this presenter
     * and its view.
     */
    public void release() {
        if (syncTask != null) {
            syncTask.removeListener(this);
        }
        unregisterConnectionCallback();
    }
}
