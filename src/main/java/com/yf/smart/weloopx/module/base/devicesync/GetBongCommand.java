/*
 * Pulls the raw activity record from the device, saves non-empty primary data through
 * DailyDataManager, and stores the bundle in SyncContext for ParseDeviceMinuteCommand. The calling
 * thread waits on a one-shot latch for up to 1200 seconds. Meanwhile the listener posts progress
 * events and times the transfer, and onStop records the stop code and releases the wait. The stop
 * code is then mapped to a success or error message id for the callback.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.EnableParam;
import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.SyncDeviceDataProgressEvent;
import com.yf.smart.weloopx.util.DateHelper;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GetBongCommand extends SyncCommand {
    CountDownLatch latch = new CountDownLatch(1);
    StopCode stopCode;
    TaskResult result;
    private long startTime;
    private long endTime;
    private boolean firstProgress = true;

    @Override
    void execute() {
        fetchOriginalData();
    }

    private void fetchOriginalData() {
        Logger.infoAndRecord("DeviceSyncTask GetBong", " 1.Start getBongFromDevice. The current time zone：" + TimeZone.getDefault());

        EnableParam enableParam = new EnableParam();
        // The request's enable flag mirrors the context's started state.
        enableParam.setEnabled(context.isStarted());

        DeviceManager.getInstance().sendCommand(CommandType.getSportOriginal, enableParam, new TaskListener() {
            @Override
            public void onProgress(long total, long progress) {
                Logger.info("DeviceSyncTask GetBong", " onYfBtRequestProgress size = " + total + ", position = " + progress);
                BusProvider.getBus().post(new SyncDeviceDataProgressEvent(total, progress));
                // Each progress step goes to the bus for display and to the transfer timer.
                logProgress(total, progress);

            }

            @Override
            public void onStop(StopCode code, TaskResult result) {
                // Reset here so the timer restarts at the first progress of a later transfer, even
                // if this one stopped before progress reached total.
                GetBongCommand.this.firstProgress = true;
                GetBongCommand.this.stopCode = code;
                GetBongCommand.this.result = result;

                ByteBundle original;

                // Any other result type leaves the context's original data as it was, so the parse
                // step sees whatever an earlier run stored.
                if (result instanceof ByteBundle) {
                    original = (ByteBundle) result;
                    if (original.getPrimaryLength() > 0) {
                        DailyDataManager.getInstance().saveOriginalData(original.getName(), 0, DateHelper.getZoneByQuarterHours(0), original.getPrimaryData());
                        Logger.infoAndRecord("DeviceSyncTask GetBong", "1.1 Save original data success.");
                    }

                    Logger.infoAndRecord("DeviceSyncTask GetBong", "2.original: " + BytesUtil.toHex(original.getPrimaryData()));
                    Logger.infoAndRecord("DeviceSyncTask GetBong", "3.heartRate: " + BytesUtil.toHex(original.getSecondaryData()));


                    // ParseDeviceMinuteCommand reads this bundle from the same context, so this
                    // command has to run before it.
                    context.setOriginalData(original);
                }
                // Counted down whatever the result, so the waiting thread resumes as soon as the
                // device stops.
                latch.countDown();
            }

            @Override
            public void onStart() {

            }
        });

        try {
            // If 1200 seconds pass without onStop, stopCode stays null and a generic failure is
            // reported.
            latch.await(1200, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }


        Logger.infoAndRecord("DeviceSyncTask GetBong", "stopCode = " + stopCode);
        if (callback != null) {

            if (stopCode != null) {
                // Only success and successButDynamicHeartRate report success. The latter carries a
                // nonzero message id so the caller can warn and still carry on. Codes without
                // their own case get the generic failure message.
                switch (stopCode) {
                    case success:
                        callback.onSuccess(0);
                        break;
                    case successButDynamicHeartRate:
                        callback.onSuccess(R.string.sync_status_gps_or_dynamic_heart_fail);
                        break;
                    case errorTimeout:
                        callback.onError(R.string.sync_status_original_timeout);
                        break;
                    case errorBusy:
                        callback.onError(R.string.sync_status_original_busy);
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
                        callback.onError(R.string.sync_status_original_fail);
                        break;
                }
            } else {
                callback.onError(R.string.sync_status_original_fail);
            }
        }
    }

    /**
     * Times a transfer from its first progress callback to the one where progress reaches total.
     * It then records the byte count and whole seconds through DailyDataManager.
     */
    private void logProgress(long total, long progress) {

        if (firstProgress) {
            firstProgress = false;
            startTime = System.currentTimeMillis();
        }

        // The condition holds once progress reaches total. Durations under one second are not
        // recorded, which avoids a zero-duration rate; 5 s for 40000 bytes records (40000, 5).
        if (progress >= total) {
            firstProgress = true;
            endTime = System.currentTimeMillis();
            // Integer division truncates, so 1999 ms counts as 1 second.
            int durationSecond = (int) ((endTime - startTime) / 1000);
            if (durationSecond == 0) {
                return;
            }
            Logger.info("DeviceSyncTask GetBong", " 将要插入的"+"  totalSize = " + progress + ", startTime = " + startTime + ", endTime = " + endTime + ", duration = " + durationSecond);
            DailyDataManager.getInstance().recordSync((int)progress, durationSecond);
        }

    }
}
