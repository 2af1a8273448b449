/*
 * Fetches GPS data from the device with one SyncDataTransaction, forwarding progress to the task
 * and keeping any returned bytes in a fresh RawBytes. The transaction result is mapped to a stop
 * code. Only success hands the collected data to the task, through onStop; every other result
 * stops the task with the code alone.
 */
package com.yf.lib.bluetooth.dialcmd;

import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.params.RawBytes;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.transaction2.SyncDataTransaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;
import com.yf.lib.log.Logger;

public class GetGpsDataHelper {
    private RawBytes gpsData;

    public void getGpsData(DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task) {

        Logger.info("GetGPSDataHelper", "DeviceSyncTask getGPSData start.");

        // Replaced on every call, so bytes from an earlier run never appear in a new result.
        gpsData = new RawBytes();
        SyncDataTransaction.createGps()
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        task.onProgress(progress, total);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object value) {

                        Logger.info("GetGPSDataHelper", "DeviceSyncTask getGPSData onTransactionStop stopCode=" + result);
                        // Bytes are stored before the switch whatever the result, but only the
                        // success branch passes them on.
                        if (value != null) {
                            gpsData.setData((byte[]) value);
                        }
                        switch (result) {
                            case success:
                                task.onStop(StopCode.success, gpsData);
                                break;
                            case errorBusy:
                                task.stop(StopCode.errorBusy);
                                break;
                            case errorTimeout:
                                task.stop(StopCode.errorTimeout);
                                break;
                            case runningTraining:
                                task.stop(StopCode.runningTraining);
                                break;
                            // Any result not listed above, cancellation included, ends as
                            // errorUnknown.
                            default:
                                task.stop(StopCode.errorUnknown);
                                break;
                        }
                    }
                })
                .attach(transactionContext)
                .start();
    }
}
