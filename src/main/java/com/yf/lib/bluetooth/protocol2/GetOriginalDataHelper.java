/*
 * Downloads raw exercise data from a device for a task and returns it in a ByteBundle.
 * getSportData resets the bundle and enqueues a first transaction whose data becomes the primary
 * part. On success, devices with the dynamicHeartRate feature get a second transaction whose data
 * becomes the secondary part, while others stop the task at once. Both stages share the bundle,
 * the enable flag taken from the task and the packet size, so getDynamicHeartRate depends on
 * getSportData having run. In the second stage, timeout, failure and busy still end in success
 * when primary data is already held.
 */
package com.yf.lib.bluetooth.protocol2;

import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.param.EnableParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.protocol.exception.ProtocolCommandException;
import com.yf.lib.bluetooth.transaction.GetBongDataTransaction;
import com.yf.lib.bluetooth.transaction.GetExerciseDataTransaction;
import com.yf.lib.bluetooth.transaction.TransactionContext;
import com.yf.lib.log.Logger;

import java.util.Calendar;

public class GetOriginalDataHelper {
    /**
     * Collects both stages' results; each getSportData call replaces it with a new bundle.
     */
    private ByteBundle originalData;
    /**
     * Task param stored by getSportData; its enabled flag is passed to both transactions.
     */
    private EnableParam sportSource;
    /**
     * Packet size handed to both transactions: 128 unless a WN08B08 set it to 64, a value then
     * kept for later calls on this instance.
     */
    private int packetSize = 128;

    public void getSportData(final DeviceContext device, TransactionContext transactionContext, final YfBtTask task) throws ProtocolCommandException {
        Logger.info("DeviceSyncTask GetOriginalDataHelper", "getBongSportData start!");
        originalData = new ByteBundle();
        if (device.getDeviceType() == DeviceModel2.WN08B08) {
            // String concatenation turns a null version into the text null, so compareTo gets a
            // non-null argument.
            String version = "" + device.getSoftwareVersion();
            if ("V 4.02".compareTo(version) > 0) {
                packetSize = 64;
            } else {
                packetSize = 64;
            }

        }
        // The task's param must be an EnableParam, or the cast throws ClassCastException.
        sportSource = (EnableParam) TaskExecutor.getParam(task);
        GetBongDataTransaction transaction = GetBongDataTransaction.create(packetSize, sportSource.isEnabled(), new GetExerciseDataTransaction.ExerciseDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long totalCount, long currentCount) {
                task.onProgress(totalCount, currentCount);
            }

            @Override
            public void onSuccess(byte[] data, long timeStart, Calendar objectDate, String source) {
                // A null result leaves primary data unset, but the flow still continues.
                if (data != null) {
                    originalData.setPrimaryData(data);
                }

                // The feature flag alone decides whether a second transfer runs; in that case the
                // task is not stopped until the second transfer ends.
                if (device.supportsFunction(DeviceFeature.dynamicHeartRate)) {
                    Logger.info("DeviceSyncTask GetOriginalDataHelper", "getBongSportData, onReadDataSuccess, is new protocol! prepare to getDynamicHeartRate");
                    getDynamicHeartRate(device, transactionContext, task);
                } else {
                    Logger.info("DeviceSyncTask GetOriginalDataHelper", "getBongSportData, onReadDataSuccess, is old protocol, onYfBtRequestStop");
                    task.onStop(StopCode.success, originalData);
                }
            }

            @Override
            public void onTimeout() {
                task.stop(StopCode.errorTimeout);
            }

            @Override
            public void onFail(StopCode stopCode) {
                Logger.info("DeviceSyncTask GetOriginalDataHelper", "getBongSportData, onReadDataFail, yfBtStopCode = " + stopCode);
                task.stop(stopCode);
            }

            // No data is still a success, returned with the freshly created bundle.
            @Override
            public void onNoData() {
                Logger.info("DeviceSyncTask GetOriginalDataHelper", "getBongSportData, onNoData");
                task.onStop(StopCode.success, originalData);
            }

            @Override
            public void onCancel() {
                // A cancelled transfer is reported as errorBusy.
                Logger.info("DeviceSyncTask GetOriginalDataHelper", "getBongSportData, onReadDataBusy");
                task.stop(StopCode.errorBusy);
            }
        });
        // Tagged sport, with retry enabled, queued at priority 1 on the given scheduler.
        transaction.setTag("sport").enableRetry(true).setPriority(1).setScheduler(transactionContext).enqueue();
    }

    /**
     * Second stage: fetches dynamic heart-rate data and stops the task with the bundle that
     * already holds the primary data.
     */
    private void getDynamicHeartRate(final DeviceContext device, TransactionContext transactionContext, final YfBtTask task) {
        Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate start!");
        // Uses the same packet size and enable flag as the first stage.
        GetBongDataTransaction transaction = GetBongDataTransaction.createAfterDelay(packetSize,
                sportSource.isEnabled(),
                new GetExerciseDataTransaction.ExerciseDataListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long totalCount, long currentCount) {
                        task.onProgress(totalCount, currentCount);
                    }

                    @Override
                    public void onSuccess(byte[] data, long timeStart, Calendar objectDate, String source) {
                        Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onReadDataSuccess");
                        if (data != null) {
                            originalData.setSecondaryData(data);
                        }
                        // Success stops the task even when the returned data was null, keeping
                        // whatever the first stage stored.
                        task.onStop(StopCode.success, originalData);
                    }

                    @Override
                    public void onTimeout() {
                        // Non-empty primary data turns a timeout into success; missing or empty
                        // primary data gives errorTimeout.
                        if (originalData.getPrimaryData() != null && originalData.getPrimaryData().length > 0) {
                            task.onStop(StopCode.success, originalData);
                        } else {
                            task.stop(StopCode.errorTimeout);
                        }
                    }

                    @Override
                    public void onFail(StopCode stopCode) {
                        // The same fallback applies to failures: the stop code is passed on only
                        // when no primary data was read.
                        if (originalData.getPrimaryData() != null && originalData.getPrimaryData().length > 0) {
                            Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onReadDataFail, yfBtStopCode = " + stopCode +
                                    ", byt has original");
                            task.onStop(StopCode.success, originalData);
                        } else {
                            Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onReadDataFail, yfBtStopCode = " + stopCode);
                            task.stop(stopCode);
                        }
                    }

                    @Override
                    public void onNoData() {
                        Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onNoData");
                        // No heart-rate data is still a success, with the primary data alone.
                        task.onStop(StopCode.success, originalData);
                    }

                    @Override
                    public void onCancel() {
                        Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onReadDataBusy");
                        // Busy follows the same rule, giving errorBusy only without primary data.
                        if (originalData.getPrimaryData() != null && originalData.getPrimaryData().length > 0) {
                            Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onReadDataBusy, byt has original");
                            task.onStop(StopCode.success, originalData);
                        } else {
                            Logger.info("DeviceSyncTask GetOriginalDataHelper", "getDynamicHeartRate, onReadDataBusy");
                            task.stop(StopCode.errorBusy);
                        }

                    }
                });
        // Tagged dynamic_heart_rate, with the same retry and priority settings as the first stage.
        transaction.setTag("dynamic_heart_rate").enableRetry(true).setPriority(1).setScheduler(transactionContext).enqueue();
    }

}
