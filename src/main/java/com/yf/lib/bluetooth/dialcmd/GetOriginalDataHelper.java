/*
 * Collects sport data, then dynamic heart-rate data, through two chained SyncDataTransactions. The
 * results are stored as the primary and secondary parts of one ByteBundle handed to the task. The
 * heart-rate step runs only after the sport step succeeds; a sport failure ends the task at once
 * with whatever the bundle holds. The sport transaction stays referenced across both steps: its
 * finish-on-stop setting is turned off before the heart-rate step, then turned back on and
 * followed by onFinish once that step reports.
 */
package com.yf.lib.bluetooth.dialcmd;

import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.transaction2.SyncDataTransaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;
import com.yf.lib.log.Logger;

public class GetOriginalDataHelper {
    /**
     * A new bundle is made on each call; on a sport failure it reaches the task without heart-rate
     * data.
     */
    private ByteBundle originalData;
    private SyncDataTransaction originalTransaction;
    private SyncDataTransaction heartRateTransaction;

    public void getOriginalData(DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task) {
        originalData = new ByteBundle();
        originalTransaction = SyncDataTransaction.createSport();
        originalTransaction.setListener(new TransactionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress, long total) {
                task.onProgress(progress, total);
            }

            @Override
            public void onResult(TransactionResult result, Object value) {
                Logger.debug("GetOriginalDataHelper", "onTransactionStop stopCode = " + result);
                switch (result) {
                    case success:
                        if (value != null) {
                            originalData.setPrimaryData((byte[]) value);
                        }
                        // Switched off before the heart-rate transaction starts and restored in
                        // fetchHeartRate's result handler.
                        if (originalTransaction != null) {
                            originalTransaction.setFinishOnStop(false);
                        }
                        fetchHeartRate(deviceContext, transactionContext, task);
                        break;
                    case errorTimeout:
                        task.onStop(StopCode.errorTimeout, originalData);
                        break;
                    case runningTraining:
                        task.onStop(StopCode.runningTraining, originalData);
                        break;
                    case ridingMode:
                        task.onStop(StopCode.ridingMode, originalData);
                        break;
                    case strengthTraining:
                        task.onStop(StopCode.strengthTraining, originalData);
                        break;
                    case errorCancel:
                        task.onStop(StopCode.errorCancel, originalData);
                        break;
                    // Every result not listed, including errorFail and errorBusy, is reported as
                    // errorBusy.
                    default:
                        task.onStop(StopCode.errorBusy, originalData);
                        break;
                }
            }
        }).attach(transactionContext)
                .start();
    }

    private void fetchHeartRate(DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task) {
        heartRateTransaction = SyncDataTransaction.createDynamicHeart();
        heartRateTransaction.setListener(new TransactionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long progress, long total) {
                task.onProgress(progress, total);
            }

            @Override
            public void onResult(TransactionResult result, Object value) {
                // Returned bytes are kept even when the result is a failure, so partial heart-rate
                // data is delivered with the sport data.
                if (value != null) {
                    originalData.setSecondaryData((byte[]) value);
                }
                // A fail, timeout or busy heart-rate result still delivers the sport data, tagged
                // successButDynamicHeartRate. Every other result, cancellation included, is
                // reported as success.
                if (result == TransactionResult.errorFail ||
                        result == TransactionResult.errorTimeout ||
                        result == TransactionResult.errorBusy) {
                    task.onStop(StopCode.successButDynamicHeartRate, originalData);
                } else {
                    task.onStop(StopCode.success, originalData);
                }

                // Runs after the task has been stopped, so the sport transaction is finished last.
                if (originalTransaction != null) {
                    originalTransaction.setFinishOnStop(true);
                    originalTransaction.onFinish();
                }
            }
        }).attach(transactionContext)
                .start();
    }
}
