/*
 * Reads the device's running totals and stores them in SyncContext for CorrectStepCommand. The
 * stored sum is cleared first, so a failure or timeout leaves it null, which CorrectStepCommand
 * treats as nothing to correct. The call blocks up to 60 seconds on a one-shot latch released by
 * onStop, and the stop code is then mapped to a callback message.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.DeviceConfig;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.SyncDeviceDataProgressEvent;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GetTotalSumCommand extends SyncCommand {
    CountDownLatch latch = new CountDownLatch(1);
    StopCode stopCode;
    TaskResult result;

    @Override
    void execute() {
        fetchTotalSportSum();
    }

    public void fetchTotalSportSum() {
        context.setSportSum((DeviceConfig) null);
        // The support check only feeds this log line; it does not gate the request.
        Logger.infoAndRecord("DeviceSyncTask GetTotalExerciseDataCommand", "1.Is support data call back = " + isSumSupported());


        DeviceManager.getInstance().sendCommand(CommandType.getSportSum, null, new TaskListener() {
            @Override
            public void onStart() {
                Logger.infoAndRecord("DeviceSyncTask GetTotalExerciseDataCommand", "2. Start getting sport sum");
            }

            @Override
            public void onProgress(long total, long progress) {
                Logger.info("DeviceSyncTask GetTotalExerciseDataCommand", " Sync general data: size = " + total + ", position = " + progress);
                BusProvider.getBus().post(new SyncDeviceDataProgressEvent(total, progress));
            }

            @Override
            public void onStop(StopCode code, TaskResult result) {
                GetTotalSumCommand.this.stopCode = code;
                GetTotalSumCommand.this.result = result;
                latch.countDown();
            }
        });

        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The result is stored in the context only inside this block. A run without a callback
        // therefore reports nothing and leaves the sum null.
        if (callback != null) {
            if (stopCode == null) {
                Logger.infoAndRecord("DeviceSyncTask GetTotalExerciseDataCommand", " 3.get sport sum timeout");
                if (callback != null) {
                    callback.onError(R.string.sync_total_data_timeout);
                }
                return;
            }
            switch (stopCode) {
                case success:
                    // On success the result is cast to DeviceConfig. The log reads its interval
                    // field, which CorrectStepCommand uses as the step total.
                    context.setSportSum((DeviceConfig) result);
                    Logger.infoAndRecord("DeviceSyncTask GetTotalExerciseDataCommand", " 3.get sport sum success sportSum=" + context.getSportSum().getInterval());
                    if (callback != null) {
                        callback.onSuccess(0);
                    }
                    break;
                case runningTraining:
                    callback.onError(R.string.sync_status_is_running_training);
                    break;
                case ridingMode:
                    callback.onError(R.string.sync_status_is_riding_mode);
                    break;
                case strengthTraining:
                    callback.onError(R.string.sync_status_is_riding_mode);
                    break;
                default:
                    Logger.infoAndRecord("DeviceSyncTask GetTotalExerciseDataCommand", " 3.get sport sum error " + stopCode);
                    // A timeout code from the device gets the same message as a wait that ended
                    // with no stop code at all.
                    callback.onError(stopCode == StopCode.errorTimeout ? R.string.sync_total_data_timeout : R.string.sync_total_data_failed);
                    break;
            }
        }
    }

    /**
     * Returns false when no device is installed, when its software version is empty, or when one
     * of the listed models runs below its minimum version.
     */
    private boolean isSumSupported() {
        if (!DeviceManager.getInstance().getState().isInstalled()) {
            return false;
        }
        String curVersion = DeviceManager.getInstance().getSoftwareVersion();
        if (TextUtils.isEmpty(curVersion)) {
            return false;
        }
        // Versions are compared as case-insensitive strings, and one that sorts before the minimum
        // is rejected. For a WN08B08, "V 3.90" fails, while "V 4.01" itself and "v 4.20" pass.
        if (DeviceUtils.isWN08B08Device() && "V 4.01".compareToIgnoreCase(curVersion) > 0) {
            return false;
        } else if ((DeviceUtils.isBN01SH02Device() || DeviceUtils.isBN01L02Device()) && "V 2.18".compareToIgnoreCase(curVersion) > 0) {
            return false;
        }
        return true;
    }

}
