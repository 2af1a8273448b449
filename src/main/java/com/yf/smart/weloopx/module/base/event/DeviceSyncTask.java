/*
 * Runs one device sync as a chain of commands on a single CommandRunner, where each step is
 * started from the previous command's callback. The chain goes from the connection checks to the
 * totals fetch, then the delayed bong fetch, minute and heart-rate parsing, an optional GPS fetch,
 * and the upload. It ends with step correction and a final report. Step progress goes out through
 * notifyProgress(sumSteps, ++curSteps, msg), and outcomes through notifyProgress(result, msg),
 * where 0 is success and a negative result is failure. The fields and the runner's context are
 * shared state that the callbacks read later, and syncStatus decides the final message in
 * exitAndNotifyActivity.
 */
package com.yf.smart.weloopx.module.base.event;

import android.text.TextUtils;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.ShareManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.SyncDataFromDeviceSucButUploadFailEvent;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.devicesync.CommandCallback;
import com.yf.smart.weloopx.module.base.devicesync.CommandRunner;
import com.yf.smart.weloopx.module.base.devicesync.CorrectStepCommand;
import com.yf.smart.weloopx.module.base.devicesync.GetBongCommand;
import com.yf.smart.weloopx.module.base.devicesync.GetGpsCommand;
import com.yf.smart.weloopx.module.base.devicesync.GetTotalSumCommand;
import com.yf.smart.weloopx.module.base.devicesync.ParseDeviceMinuteCommand;
import com.yf.smart.weloopx.module.base.devicesync.ParseDynamicHeartRateCommand;
import com.yf.smart.weloopx.module.base.devicesync.ParseOriginalCommand;
import com.yf.smart.weloopx.module.base.devicesync.UploadDeviceDataCommand;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;

public class DeviceSyncTask extends SyncTask {
    /**
     * Fixed total reported with every step. curSteps grows by one for each step started, so a full
     * successful run with GPS reaches 7 (run, totals, bong, minute, heart rate, GPS, correction).
     */
    private int sumSteps = 8;
    private int curSteps = 0;
    /**
     * Starts as SUCCESS and changes only when the bong fetch fails with data or the upload fails;
     * exitAndNotifyActivity and syncOriginalData branch on it.
     */
    private SyncStatus syncStatus = SyncStatus.SUCCESS;
    /**
     * One runner serves every step; its context holds the fetched original data and the
     * started/finished/aborted flags read by later callbacks.
     */
    private CommandRunner syncCommands;
    /**
     * Recorded when the totals fetch starts and handed to CorrectStepCommand at the end of the
     * chain.
     */
    private long startTimeMillis;

    public DeviceSyncTask() {
        Logger.errorAndRecord("DeviceSyncTask", "触发同步位置： DeviceSyncTask");
        syncCommands = new CommandRunner();
    }

    @Override
    public void run() {
        Logger.infoAndRecord("DeviceSyncTask", "0.sync run");
        // The first step is reported before the checks, so listeners see activity even when the
        // sync stops at once.
        notifyProgress(sumSteps, ++curSteps, R.string.synchronizing);
        // Connection is checked before installation; either failure ends the task with result -1
        // before any command runs.
        if (!DeviceManager.getInstance().getState().isConnected()) {
            notifyProgress(-1, R.string.please_connect_device);
            return;
        }
        if (!DeviceManager.getInstance().getState().isInstalled()) {
            Logger.infoAndRecord("DeviceSyncTask", " Device init failed.");
            notifyProgress(-1, R.string.device_uniit_wati);
            return;
        }
        Logger.infoAndRecord("DeviceSyncTask", "1.sync:" + DeviceManager.getInstance().getDeviceName() + "," + DeviceUtils.getDisplayName() + "," + DeviceUtils.getDeviceModel());
        syncTotalData();
    }

    private void syncTotalData() {
        notifyProgress(sumSteps, ++curSteps, R.string.sync_total_data);
        startTimeMillis = System.currentTimeMillis();
        // On success the chain moves to the bong fetch; on error the command's code is forwarded
        // as the message with result -1, and nothing else runs.
        syncCommands.runWithCallback(new GetTotalSumCommand(), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
                syncBongData();
            }

            @Override
            public void onError(int result) {
                notifyProgress(-1, result);
            }
        });
    }

    private void syncDeviceData() {
        notifyProgress(sumSteps, ++curSteps, R.string.sync_device_data);
        // Errors are reported with result 1 rather than a negative one, and the caller still goes
        // on to uploadSyncedData.
        syncCommands.runWithCallback(new GetGpsCommand(), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
            }

            @Override
            public void onError(int result) {
                notifyProgress(1, result);
            }
        });
    }

    private void syncBongData() {
        notifyProgress(sumSteps, ++curSteps, R.string.sync_device_data);
        // Runs GetBongCommand after a 1000 ms delay; both callbacks inspect the original data left
        // in the runner's context.
        syncCommands.runWithCallbackDelayed(new GetBongCommand(), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
                ByteBundle data = syncCommands.getContext().getOriginalData();
                // Data counts as empty when it is null or both parts have length 0. If empty and
                // the context's finished flag is set, the task reports success and stops; if empty
                // and not finished, it falls through to the upload.
                if (data == null || (data.getPrimaryLength() == 0 && data.getSecondaryLength() == 0)) {
                    if (syncCommands.getContext().isFinished()) {
                        Logger.infoAndRecord("DeviceSyncTask", "startGetBongFromDevice success for backup.");
                        notifyProgress(0, R.string.sync_success);
                        return;
                    }
                } else {
                    // Minute and heart-rate parsing run only when original data exists.
                    syncMinuteData();
                    syncHeartRateData();
                }
                // A nonzero code from an otherwise successful fetch is reported with result 1
                // without stopping the chain.
                if (result != 0) {
                    notifyProgress(1, result);
                }
                // GPS data is fetched only when the supported features include built-in GPS.
                if (DeviceManager.getInstance().getSupportedFeatures().contains(DeviceFeature.buildInGps)) {
                    syncDeviceData();
                }
                // Reached in every case that did not return above, so the upload runs even when no
                // data was parsed.
                uploadSyncedData();
            }

            @Override
            public void onError(int result) {
                ByteBundle data = syncCommands.getContext().getOriginalData();
                // With no data the error ends the task with result -1. With data, the status
                // becomes SYNC_INTERRUPT and the data is still parsed, so the final report is the
                // interrupt message.
                if (data == null || (data.getPrimaryLength() == 0 && data.getSecondaryLength() == 0)) {
                    Logger.infoAndRecord("DeviceSyncTask", "startGetBongFromDevice onFailed and not data.");
                    notifyProgress(-1, result);
                } else {
                    Logger.infoAndRecord("DeviceSyncTask", "startGetBongFromDevice onFailed but had original data");
                    syncStatus = SyncStatus.SYNC_INTERRUPT;
                    syncOriginalData();
                }
            }
        }, 1000L);
    }

    private void syncMinuteData() {
        notifyProgress(sumSteps, ++curSteps, R.string.parse_status_minute_start);
        // Passes a null callback, so the parse outcome is never acted on here.
        syncCommands.runWithCallback(new ParseDeviceMinuteCommand(), null);
    }

    private void syncHeartRateData() {
        notifyProgress(sumSteps, ++curSteps, R.string.parse_status_dynamic_heart_start);
        // Both callbacks are empty, so a heart-rate parse failure does not change the chain.
        syncCommands.runWithCallback(new ParseDynamicHeartRateCommand(), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
            }

            @Override
            public void onError(int result) {
            }
        });
    }

    private void syncOriginalData() {
        notifyProgress(sumSteps, ++curSteps, R.string.parse_status_original_start);
        syncCommands.runWithCallback(new ParseOriginalCommand(), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
                // Correction is skipped only after an interrupted fetch; the UPLOAD_FAILED path
                // still corrects steps before exiting.
                if (syncStatus != SyncStatus.SYNC_INTERRUPT) {
                    correctTotalStep();
                }
                exitAndNotifyActivity();
            }

            @Override
            public void onError(int result) {
                notifyProgress(-1, result);
            }
        });
    }

    private void correctTotalStep() {
        notifyProgress(sumSteps, ++curSteps, R.string.start_correct_total_step);
        // Success and failure both log and then take the same log-upload path below.
        syncCommands.runWithCallback(new CorrectStepCommand(startTimeMillis), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
                Logger.infoAndRecord("DeviceSyncTask", "CorrectStepCommand success.");
                // The device log is uploaded the same way on success and failure; only the skip
                // flag on the command context stops it.
                if (syncCommands.getContext().isAborted()) {
                    return;
                }
                // The device info string is the software and algorithm versions joined by "-".
                String strDeviceInfo = DeviceManager.getInstance().getSoftwareVersion() + "-" + DeviceManager.getInstance().getAlgorithmVersion();
                String userId = UserManager.getInstance().getUserId();
                if (shouldUploadRecord(getDeviceId(), DeviceManager.getInstance().getModelNumber(), userId)) {
                    ShareManager.getInstance().uploadDeviceLog(getDeviceId(), DeviceManager.getInstance().getModelNumber(),
                            strDeviceInfo, "", userId, "", "1");
                }
            }

            @Override
            public void onError(int result) {
                Logger.infoAndRecord("DeviceSyncTask", "CorrectStepCommand fail.");
                if (syncCommands.getContext().isAborted()) {
                    return;
                }
                String strDeviceInfo = DeviceManager.getInstance().getSoftwareVersion() + "-" + DeviceManager.getInstance().getAlgorithmVersion();
                String userId = UserManager.getInstance().getUserId();
                if (shouldUploadRecord(getDeviceId(), DeviceManager.getInstance().getModelNumber(), userId)) {
                    ShareManager.getInstance().uploadDeviceLog(getDeviceId(), DeviceManager.getInstance().getModelNumber(),
                            strDeviceInfo, "", userId, "", "1");
                }
            }
        });
    }

    private boolean shouldUploadRecord(String deviceId, String modelSN, String userId) {
        // With API version 3 and the MyChery model, upload is allowed without checking the gray
        // list.
        if (AppConfig.getInstance().getApiVersion() == 3 && modelSN.equals(DeviceModel2.MyChery.getModel())) {
            return true;
        }
        // For any other case the decision comes from ShareManager, keyed by device id, model and
        // user.
        return ShareManager.getInstance().shouldPullDeviceLog(deviceId, modelSN, userId);
    }

    private String getDeviceId() {
        // Falls back to "empty" so the device log calls never get a null or empty device id.
        String deviceId = DeviceUtils.getLastWordOfName();
        if (TextUtils.isEmpty(deviceId))
            deviceId = "empty";
        return deviceId;
    }

    private void uploadSyncedData() {
        // On success the task corrects steps, reports with the current status, and uploads crank
        // calls. On failure it marks UPLOAD_FAILED and parses the original data locally, so the
        // report becomes the upload-failure message.
        syncCommands.runWithCallback(new UploadDeviceDataCommand(), new CommandCallback() {
            @Override
            public void onSuccess(int result) {
                correctTotalStep();
                exitAndNotifyActivity();
                IncomingCallManager.getInstance().uploadCrankCalls();
            }

            @Override
            public void onError(int result) {
                syncStatus = SyncStatus.UPLOAD_FAILED;
                syncOriginalData();
            }
        });
    }

    private void exitAndNotifyActivity() {
        Logger.infoAndRecord("DeviceSyncTask", "exitAndNotifyActivity status=" + syncStatus);
        // Daily data is told to refresh in all three outcomes, before any message goes out.
        DailyDataManager.getInstance().onDeviceDataChanged();
        // An interrupted sync leaves the last sync time unchanged. Upload failure and success both
        // store it in seconds, then post different bus events.
        if (syncStatus == SyncStatus.SYNC_INTERRUPT) {
            notifyProgress(-1, R.string.sync_status_interrupt);
        } else if (syncStatus == SyncStatus.UPLOAD_FAILED) {
            UserManager.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000);
            notifyProgress(-1, R.string.uploading_fail_tips);
            BusProvider.getBus().post(new SyncDataFromDeviceSucButUploadFailEvent());
        } else {
            UserManager.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000);
            notifyProgress(0, R.string.sync_success);
            BusProvider.getBus().post(new SyncDataSuccessEvent());
        }
    }

    /**
     * Sets the runner context's started flag and returns this for chaining; the flag is not read
     * elsewhere in this class.
     */
    public DeviceSyncTask setStepsEnabled(boolean status) {
        syncCommands.getContext().setStarted(status);
        return this;
    }

    /**
     * Sets the context's finished flag, which makes an empty bong fetch end with success instead
     * of going on to the upload.
     */
    public DeviceSyncTask setSleepEnabled(boolean status) {
        syncCommands.getContext().setFinished(status);
        return this;
    }

    /**
     * Sets the context's aborted flag, which makes correctTotalStep skip the device log upload.
     */
    public DeviceSyncTask setHeartRateEnabled(boolean status) {
        syncCommands.getContext().setAborted(status);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Any two DeviceSyncTask objects are equal. SyncManagerImpl's indexOf therefore treats a
        // new device sync as a duplicate of a queued or running one and merges listeners into it.
        if (o instanceof DeviceSyncTask) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Used in SyncManagerImpl's queue logs.
        final StringBuilder sb = new StringBuilder();
        sb.append("DeviceSyncTask{");
        sb.append("sumSteps=").append(sumSteps);
        sb.append(", curSteps=").append(curSteps);
        return sb.toString();
    }

    /**
     * Final outcome chosen by the callbacks and read by exitAndNotifyActivity.
     */
    private enum SyncStatus {
        SUCCESS,
        SYNC_INTERRUPT,
        UPLOAD_FAILED,
    }
}
