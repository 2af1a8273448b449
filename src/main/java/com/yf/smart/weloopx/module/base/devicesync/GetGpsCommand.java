/*
 * Requests the GPS sport data from the device, parses it inside onStop, and then reports the stop
 * code to the callback. The calling thread waits on a one-shot latch for up to 1200 seconds.
 * Because the parse runs before the latch is released, the parse has finished by the time the
 * result is reported. A parse failure is only logged and does not change the reported outcome.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.RawBytes;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.action.DeviceSportDataParser;
import com.yf.lib.time.BytesUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.BtModelImpl;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GetGpsCommand extends SyncCommand {
    CountDownLatch latch = new CountDownLatch(1);
    StopCode stopCode;
    TaskResult result;

    @Override
    void execute() {
        fetchGpsData();
    }

    private void fetchGpsData() {
        Logger.infoAndRecord("DeviceSyncTask getGPSData", " 1.Start getGPSDataFromDevice.");
        // No parameter is sent with this request.
        DeviceManager.getInstance().sendCommand(CommandType.getSportGPS, null, new TaskListener() {
            @Override
            public void onProgress(long total, long progress) {
                Logger.info("DeviceSyncTask getGPSData", " onYfBtRequestProgress size = " + total + ", position = " + progress);
            }

            @Override
            public void onStop(StopCode code, TaskResult result) {
                Logger.infoAndRecord("DeviceSyncTask getGPSData", "2.stopCode = " + code);
                GetGpsCommand.this.stopCode = code;
                GetGpsCommand.this.result = result;



                // The WELOOPNOW3 model selects the first original format in the parser.
                boolean originalV1 = BtModelImpl.getInstance().getDeviceModel() == DeviceModel2.WELOOPNOW3;
                if (result instanceof RawBytes) {
                    RawBytes rawBytes = (RawBytes) result;

                    // Empty data skips the parse but is still logged below.
                    if (rawBytes.getLength() > 0) {
                        // Without a scheduler, RxJava runs the map and its consumers synchronously
                        // on the thread calling onStop. The error consumer catches a parser
                        // exception so it does not escape the listener.
                        Observable.just(rawBytes.getData()).map(new DeviceSportDataParser(originalV1, false)).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                Logger.infoAndRecord("DeviceSyncTask getGPSData", "ParseSportForDeviceAction success!");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.infoAndRecord("DeviceSyncTask getGPSData", "ParseSportForDeviceAction failed: " + throwable);
                            }
                        });
                    }
                    Logger.infoAndRecord("DeviceSyncTask getGPSData", "4.GPS Data: " + BytesUtil.toHex(rawBytes.getData()));
                }
                // Released only after the parse above, so reportResult never runs ahead of it.
                latch.countDown();
            }

            @Override
            public void onStart() {

            }
        });

        try {
            // If onStop does not arrive within 1200 seconds, stopCode stays null and a generic
            // failure is reported.
            latch.await(1200, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }

        reportResult();
    }

    private void reportResult() {
        Logger.infoAndRecord("DeviceSyncTask getGPSData", "5.End commandCallback = " + callback);
        if (callback != null) {
            if (stopCode != null) {
                // Unlike GetBongCommand, a timeout here reports the GPS-or-dynamic-heart message,
                // and no stop code yields a success with a message.
                switch (stopCode) {
                    case success:
                        callback.onSuccess(0);
                        break;
                    case errorTimeout:
                        callback.onError(R.string.sync_status_gps_or_dynamic_heart_fail);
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
}
