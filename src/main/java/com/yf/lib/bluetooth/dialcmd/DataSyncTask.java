/*
 * Sends a block of data to the device as a resumable transfer. A pair setting with flag 0 carries
 * the length and CRC, a SendFileTransaction streams the bytes from an offset, and a pair setting
 * with flag 1 closes the run. start3 picks the offset, syncData streams, and finishSync closes,
 * with each step reporting to the same YfBtTask through progress and stop codes. The object
 * registers itself as the task's Cancellable so cancel can reach the transaction in flight. The
 * fields are per-run state that the next start3 call overwrites.
 */
package com.yf.lib.bluetooth.dialcmd;

import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.param.BlockDataParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.transaction2.PacketUtil;
import com.yf.lib.bluetooth.transaction2.SendFileTransaction;
import com.yf.lib.bluetooth.transaction2.SimpleTransaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;

public class DataSyncTask implements Cancellable {
    private DeviceContext deviceContext;
    private byte[] data;
    /**
     * CRC-16 over the whole payload, seeded with 0xFFFF, so the opening and closing pair settings
     * carry the same value.
     */
    private short crc;
    /**
     * Only checked after the opening pair setting succeeds; once streaming has begun, cancellation
     * goes through transaction.cancel instead.
     */
    private boolean cancelled;
    /**
     * Set by syncData and cleared by cancel, so it is null during the opening pair setting.
     */
    private SendFileTransaction transaction;
    /**
     * Reset in each syncData call; tells the first successful pass apart from the repeated one.
     */
    private boolean firstAttempt = true;
    /**
     * Start position of the stream: the stored version when resuming, otherwise 0.
     */
    private int offset;
    private BlockDataParam syncInfo;

    @Override
    public boolean cancel() {
        // The flag covers the pair-setting phase, when no SendFileTransaction exists yet. Dropping
        // the reference means a second cancel does nothing more.
        cancelled = true;
        if (transaction != null) {
            transaction.cancel();
            transaction = null;
        }
        return false;
    }

    public void start3(DeviceContext deviceContext,
                       final TransactionContext transactionContext,
                       final YfBtTask task,
                       BlockDataParam syncInfo) {
        cancelled = false;
        // Registering before any transaction starts lets a cancel reach this object even during
        // the first step.
        task.setCancellable(this);
        this.syncInfo = syncInfo;
        this.deviceContext = deviceContext;
        this.data = syncInfo.getData();
        // Computed over data.length bytes, so syncInfo.getData() must be non-null.
        this.crc = PacketUtil.crc16(data, data.length, 0xFFFF);

        // 15秒之内拿到的，并且版本大于0，可以续传
        if ((System.currentTimeMillis() - syncInfo.getTimestamp()) < 15 * 1000 && syncInfo.getVersion() > 0) {
            // Example: info recorded 5 s ago with version 2048 skips the opening pair setting and
            // streams from offset 2048. At 16 s, or with version 0, the transfer starts over from
            // 0.
            offset = syncInfo.getVersion();
            syncData(transactionContext, task, syncInfo);
        } else {
            offset = 0;
            SimpleTransaction.createPairSetting((byte) 0, this.data.length, this.crc)
                    .attach(transactionContext)
                    .setListener(new TransactionListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(long progress, long total) {
                        }

                        @Override
                        public void onResult(TransactionResult result, Object value) {
                            // On software version V 1.7 the stream starts whatever the result is
                            // and without checking the cancelled flag.
                            if (deviceContext.getSoftwareVersion().equals("V 1.7")) {
                                syncData(transactionContext, task, syncInfo);
                                return;
                            }
                            if (result == TransactionResult.success) {
                                // 已取消则不再继续同步
                                if (cancelled == true) {
                                    task.stop(StopCode.errorCancel);
                                } else {
                                    syncData(transactionContext, task, syncInfo);
                                }
                            } else if (result == TransactionResult.batteryLower) {
                                task.stop(StopCode.batteryLower);
                            } else if (result == TransactionResult.errorCancel) {
                                task.stop(StopCode.errorCancel);
                            } else {
                                task.stop(StopCode.errorUnknown);
                            }
                        }
                    }).start();
        }
    }

    private void syncData(final TransactionContext transactionContext,
                          final YfBtTask task,
                          final BlockDataParam syncInfo) {

        firstAttempt = true;
        // Each call creates a new transaction starting at the offset chosen in start3.
        this.transaction = SendFileTransaction.createFirmwareTransaction(syncInfo.getData(), offset);
        this.transaction.attach(transactionContext)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        // Forwarded unchanged during both passes.
                        task.onProgress(progress, total);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object value) {
                        if (result == TransactionResult.success) {
                            // The first success rewinds the same transaction and starts it again;
                            // only the second success goes on to finishSync. The data is therefore
                            // sent twice for each syncData call.
                            if (firstAttempt) {
                                firstAttempt = false;
                                transaction.rewind().start();
                            } else {
                                finishSync(transactionContext, task);
                            }
                        } else if (result == TransactionResult.errorBusy) {
                            task.stop(StopCode.errorBusy);
                        } else if (result == TransactionResult.errorTimeout) {
                            task.stop(StopCode.errorTimeout);
                        } else if (result == TransactionResult.errorCancel) {
                            task.stop(StopCode.errorCancel);
                        } else {
                            task.stop(StopCode.errorUnknown);
                        }
                    }
                }).start();
    }

    private void finishSync(final TransactionContext transactionContext, final YfBtTask task) {
        // Flag 1 with the same length and CRC as the opening setting ends the transfer; any
        // non-success result becomes errorUnknown.
        SimpleTransaction.createPairSetting((byte) 1, this.data.length, this.crc)
                .attach(transactionContext)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                    }

                    @Override
                    public void onResult(TransactionResult result, Object value) {
                        if (result == TransactionResult.success) {
                            // The task is stopped with success before the optional follow-up, so
                            // the follow-up's outcome never reaches the task.
                            task.stop(StopCode.success);
                            if (needsFinalAck()) {
                                requestNext(transactionContext);
                            }
                        } else {
                            task.stop(StopCode.errorUnknown);
                        }
                    }
                }).start();
    }

    /**
     * True only for software version V 1.7 on WELOOPXH3 devices. It relies on deviceContext having
     * been set by start3.
     */
    private boolean needsFinalAck() {
        return deviceContext.getSoftwareVersion().equals("V 1.7")
                && deviceContext.getDeviceType().equals(DeviceModel2.WELOOPXH3);
    }

    private void requestNext(final TransactionContext transactionContext) {
        // The reset is started from a new thread with a listener that ignores every callback, so
        // finishSync's handler returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleTransaction.createReset132()
                        .attach(transactionContext)
                        .setListener(new NoopCallback())
                        .start();
            }
        }).start();
    }

    /**
     * Listener that discards start, progress and result events, for calls whose outcome nothing
     * depends on.
     */
    private class NoopCallback implements TransactionListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long progress, long total) {

        }

        @Override
        public void onResult(TransactionResult result, Object value) {

        }
    }
}
