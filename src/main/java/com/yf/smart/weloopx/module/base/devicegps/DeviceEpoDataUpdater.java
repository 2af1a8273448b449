/*
 * Keeps a device's EPO data current in a repeating fetch-and-send cycle. start checks the target
 * device and current fragment description, registers a broadcast receiver behind an alarm
 * PendingIntent and runs a first fetch. Each fetch hands a copy of the parameters to an AsyncTask,
 * where EpoFragmentPlanner and EpoManager build the next fragment and EpoTransporter sends it to
 * the device; the outcome comes back as a numeric status handled on the handler's thread. That
 * handler records sent fragments in updateParam and arms an RTC_WAKEUP alarm whose broadcast
 * triggers the next fetch. The volatile state lets stop (state 3) cut work short at each stage,
 * and stop also cancels the alarm, receiver and transfer.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.EpoManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;
import com.yf.smart.weloopx.core.model.entity.device.EpoDataInfo;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.storage.epocache.EpoUpdate;

public class DeviceEpoDataUpdater {

    /**
     * Alarm operation that fires ACTION_SYNC_EPO_DATA; null before start and after stop, and
     * scheduleNext arms no alarm while it is null.
     */
    private PendingIntent syncIntent;
    private SyncReceiver syncReceiver;

    private Context context;

    /**
     * Remaining consecutive retries; each retry-type schedule decrements it and each regular
     * schedule restores 10, see shouldRetry.
     */
    private int retryCount = 10;
    /**
     * 0 idle or invalid input, 1 fetching, 2 last send complete, 3 stopped. Volatile because the
     * background task and transport callbacks read it off the handler's thread to abandon work
     * after stop.
     */
    private volatile int state = 0;

    private Handler handler;
    private EpoUpdateParam updateParam;
    private EpoTransporter epoTransporter;

    public DeviceEpoDataUpdater(Context context) {
        this.context = context;
        // Bound to the looper of the constructing thread; runOnMainThread posts results here.
        handler = new Handler();
        epoTransporter = new EpoTransporter(context);
    }

    private void registerSyncReceiver(int requestCode) {
        Intent intent = new Intent("ACTION_SYNC_EPO_DATA");
        // The request code is the address hash, so each device gets its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces one left from an earlier start for the same device.
        syncIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The receiver is registered once per updater and only unregistered in cancelPendingSync,
        // so repeated starts do not register it twice.
        if (syncReceiver == null) {
            syncReceiver = new SyncReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SYNC_EPO_DATA");
            context.registerReceiver(syncReceiver, filter);
        }
    }

    public boolean start(String deviceAddress, EpoFragmentDataEntity entity, boolean needCheckCrc) {
        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "start. deviceAddress:" + deviceAddress + ",EpoFragmentDataEntity:" + entity);
        updateParam = new EpoUpdateParam(deviceAddress, entity, needCheckCrc);
        // Fails without side effects when the address is empty or the entity is null.
        if (updateParam.isValid()) {
            // A fresh start grants the full ten retries again.
            retryCount = 10;
            registerSyncReceiver(deviceAddress.hashCode());
            fetchEpoData();
            return true;
        }
        return false;
    }

    public String getDeviceAddress() {
        return updateParam.deviceAddress;
    }

    public EpoFragmentDataEntity getUpdateDesc() {
        return updateParam.updateEpoDesc;
    }

    /**
     * Runs one fetch-and-send cycle and turns its status into the next alarm. The background task
     * gets a deep copy of updateParam, so the planner reads a stable description while the result
     * handler adds sent fragments to the original on the handler thread.
     */
    private void fetchEpoData() {
        state = 1;
        if (updateParam == null || !updateParam.isValid()) {
            state = 0;
            return;
        }

        fetchEpoAsync((EpoUpdateParam) updateParam.clone(), new ResultCallback() {
            @Override
            public void onResult(final int resultCode, final Object payload) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stop issued while the result was being posted wins; nothing more is
                        // scheduled.
                        if (state == 3) {
                            return;
                        }

                        // 21,600,000 ms, used when the planner or transport reports a delay of 0.
                        long defaultDelay = 6 * 3600 * 1000; // 6hours
                        switch (resultCode) {
                            // Status 0, every block sent: record the sent fragment, skip the CRC
                            // check from now on, and wait the planner's delay as a regular
                            // schedule that restores the retry count.
                            case 0: {
                                state = 2;
                                FetchResult result = (FetchResult) payload;
                                updateParam.updateEpoDesc.add(result.entity);
                                updateParam.needCheckCrc = false;
                                long delayInMillis = result.delayMs != 0 ? result.delayMs : defaultDelay;
                                scheduleNext(delayInMillis, 0);
                            }
                            break;
                            // Status 1, nothing to send: wait the planner's delay without
                            // consuming a retry.
                            case 1: {
                                FetchResult result = (FetchResult) payload;
                                long delayInMillis = result.delayMs != 0 ? result.delayMs : defaultDelay;
                                scheduleNext(delayInMillis, 0);
                            }
                            break;
                            // Status 2, the parsed fragment still has fragments not updated or has
                            // no bytes: retry in 20 minutes (1,200,000 ms).
                            case 2:
                                scheduleNext(20 * 60 * 1000, 1);
                                break;
                            // Status 3, the transfer failed with nothing usable: retry in 10
                            // minutes.
                            case 3:
                                scheduleNext(10 * 60 * 1000, 1);
                                break;
                            // Status 4, partly sent: record what reached the device and retry in 3
                            // minutes to send the rest; the entity is null when the device was
                            // busy before the first block. Statuses 5 (device mismatch or cancel)
                            // and 6 (stopped) match no case and schedule nothing.
                            case 4: {
                                FetchResult result = (FetchResult) payload;
                                updateParam.updateEpoDesc.add(result.entity);
                                scheduleNext(3 * 60 * 1000, 1);
                            }
                            break;
                        }
                    }
                });

            }
        });
    }

    /**
     * The raw AsyncTask receives param and callback as args[0] and args[1]; the callback is
     * invoked on the background thread, or later from the transport's callback.
     */
    private void fetchEpoAsync(final EpoUpdateParam param, final ResultCallback callback) {
        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Fetching. updateParam:" + param);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] _args) {
                return fetchInBackground(_args);
            }

            protected Void fetchInBackground(Object[] args) {
                EpoUpdateParam updateParam = (EpoUpdateParam) args[0];
                ResultCallback callback = (ResultCallback) args[1];

                long startMillis = System.currentTimeMillis();
                try {
                    // State is checked before planning and again after parsing, since stop may
                    // happen at any point while this runs.
                    if (state == 3) {
                        callback.onResult(6, null);
                        return null;
                    }

                    EpoFragmentPlanner planner = new EpoFragmentPlanner();
                    // The planner's start index comes from EpoManager's getLeapSecond value.
                    planner.setStartIndex(EpoManager.getInstance().getLeapSecond());
                    planner.plan(updateParam.needCheckCrc, updateParam.updateEpoDesc);

                    EpoFragmentDataEntity entity = planner.getFragmentData();
                    // A null or invalid planned entity, or a null parse result, falls through to
                    // status 1 below.
                    if (entity != null && entity.isValid()) {
                        EpoUpdate epoUpdate = EpoManager.getInstance().parseEpoFragment(entity);
                        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Fetch is success. result:" + epoUpdate);
                        if (epoUpdate != null) {
                            if (state == 3) {
                                callback.onResult(6, null);
                                return null;
                            }

                            // Only a fully updated fragment set with bytes is sent; sendEpoData
                            // then delivers the final status through callback, so this path
                            // returns without reporting.
                            if (epoUpdate.notUpdateFragments.isEmpty() && epoUpdate.bytes != null) {
                                EpoDataInfo epoDataInfo = new EpoDataInfo(epoUpdate.bytes, planner.getDelayMillis(), epoUpdate.epoDesc);
                                sendEpoData(updateParam, epoDataInfo, callback);
                                return null;
                            } else {
                                callback.onResult(2, null);
                                return null;
                            }
                        }
                    }

                    // Nothing to send: report status 1 with the planner's delay, or 6 hours when
                    // it is 0.
                    long delayInMillis = planner.getDelayMillis();
                    if (delayInMillis == 0) {
                        delayInMillis = 6 * 3600 * 1000; // 6 hours
                    }
                    callback.onResult(1, new FetchResult(null, delayInMillis));

                } finally {
                    // Runs on every exit path, including the early returns, so each fetch logs its
                    // elapsed time.
                    long wasteMillis = System.currentTimeMillis() - startMillis;
                    Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Fetching waste:" + wasteMillis + "ms");
                }
                return null;
            }
        }.execute(param, callback);
    }

    /**
     * Translates EpoTransporter's codes into this class's statuses: 0 becomes 0 with the
     * transporter's entity and next-update delay, 1 becomes 4 with the partly sent entity, 3 and 5
     * become 5, and any other code such as 2 or 4 becomes 3.
     */
    private void sendEpoData(final EpoUpdateParam param, final EpoDataInfo info, final ResultCallback callback) {
        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Sending. updateParam:" + param + ",currentDeviceAddress=" + DeviceManager.getInstance().getDeviceAddress());
        epoTransporter.sendEpo(param.deviceAddress, info.getEpoInfo(), info.getEpoBuffer(), new EpoTransporter.SendCallback() {
            @Override
            public void onSendFinished(int errorNo, Object object) {
                Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Send is finish. errorCode:" + errorNo + ",Object:" + object);
                // After stop, the transport result is dropped and reported as status 6.
                if (state == 3) {
                    callback.onResult(6, null);
                    return;
                }

                switch (errorNo) {
                    case 0:
                        callback.onResult(0, new FetchResult((EpoFragmentDataEntity) object, info.getNextUpdateDelayInMs()));
                        break;
                    case 1:
                        callback.onResult(4, new FetchResult((EpoFragmentDataEntity) object, 0));
                        break;
                    case 3:
                        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Device is mismatch when sync epo data.");
                        callback.onResult(5, null);
                        break;
                    case 5:
                        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Send is cancel.");
                        callback.onResult(5, null);
                        break;
                    default:
                        callback.onResult(3, null);
                        break;
                }

            }
        });
    }

    /**
     * Setting state to 3 first lets in-flight background work and callbacks see the stop before
     * cancelAll tears down the alarm, receiver and transfer.
     */
    public void stop() {
        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "stop");
        state = 3;
        cancelAll();
    }

    private void cancelAll() {
        cancelPendingSync();
        epoTransporter.cancel();
    }

    /**
     * Example: from 10, nine retry-type schedules in a row take it from 9 down to 1 and are
     * allowed; the tenth drops it to 0 and is refused. A regular schedule in between restores 10.
     */
    private boolean shouldRetry(int delayType) {
        if (delayType == 0) {
            // A regular update resets the retry count.
            retryCount = 10;
        } else {
            retryCount--;
            if (retryCount <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * delayType 0 is a regular schedule, 1 a retry.
     */
    private void scheduleNext(long delayInMillis, int delayType) {
        Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "syncNext. operation:" + syncIntent + ",param:" + updateParam + ",delay:" + delayInMillis + ",reason:" + delayType + ",retryCount:" + retryCount);
        if (!shouldRetry(delayType)) {
            Logger.debugAndRecord("GpsDebug.DeviceEpoDataUpdater", "Cancel syncNext because retry times is over.");
            return;
        }
        if (syncIntent != null) {
            AlarmManager alarmManager = (AlarmManager) WeLoopApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP with an absolute wall-clock time wakes the device when due; since API 19,
            // set may be delivered inexactly.
            alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + delayInMillis), syncIntent);
        }
    }

    private void cancelPendingSync() {
        if (syncIntent != null) {
            AlarmManager alarmManager = (AlarmManager) WeLoopApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(syncIntent);
            // Cancelling the PendingIntent and nulling both fields makes a second call harmless;
            // unregistering the same receiver twice would throw IllegalArgumentException.
            syncIntent.cancel();
            syncIntent = null;
        }
        if (syncReceiver != null) {
            context.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main looper's thread; otherwise posts to handler, which
        // runs on the constructing thread's looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }

    }

    /**
     * Status values as used above: 0 all sent, 1 nothing to send, 2 fragment incomplete, 3 send
     * failed, 4 partly sent, 5 mismatch or cancelled, 6 stopped.
     */
    public interface ResultCallback {
        void onResult(int status, Object arg);
    }

    /**
     * Carries the fragment the device now holds and the delay before the next update; a delayMs of
     * 0 means the 6-hour default.
     */
    public static class FetchResult {
        public EpoFragmentDataEntity entity;
        public long delayMs;

        public FetchResult(EpoFragmentDataEntity entity, long delayMs) {
            this.entity = entity;
            this.delayMs = delayMs;
        }
    }

    /**
     * Target device, current fragment description and whether the planner should check CRC for one
     * update run.
     */
    public static class EpoUpdateParam extends IsGson implements Cloneable {
        public String deviceAddress;
        public EpoFragmentDataEntity updateEpoDesc;
        public boolean needCheckCrc;

        public EpoUpdateParam(String deviceAddress, EpoFragmentDataEntity updateEpoDesc, boolean needCheckCrc) {
            this.deviceAddress = deviceAddress;
            this.updateEpoDesc = updateEpoDesc;
            this.needCheckCrc = needCheckCrc;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(deviceAddress) && updateEpoDesc != null;
        }

        /**
         * Deep-copies updateEpoDesc through its own clone so the background copy and the original
         * do not share it; returns null if cloning is refused.
         */
        @Override
        public Object clone() {
            EpoUpdateParam newOne = null;
            try {
                newOne = (EpoUpdateParam) super.clone();
                newOne.updateEpoDesc = (EpoFragmentDataEntity) updateEpoDesc.clone();
            } catch (CloneNotSupportedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return newOne;
        }
    }

    /**
     * Each ACTION_SYNC_EPO_DATA broadcast, normally from the alarm armed in scheduleNext, starts
     * the next fetch.
     */
    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchEpoData();
        }
    }
}
