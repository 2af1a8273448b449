/*
 * Drives a firmware-and-resource transfer over a transaction transport. A pair-setting exchange
 * announces the transfer first, and then data goes out one transaction at a time, with each
 * transaction started from the previous one's result callback. The param's flag picks one of two
 * routes. With the flag off, the firmware bytes go first, then the resource frames, and the run
 * ends with a verification exchange. With it on, only the frames are sent, after a 3-second pause,
 * and the run ends with a reset. Progress and the final StopCode go to the YfBtTask listener, and
 * cancel stops whichever send transaction is current.
 */
package com.yf.lib.bluetooth.dialcmd;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.param.BlockDataParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.Frame;
import com.yf.lib.bluetooth.transaction2.PacketUtil;
import com.yf.lib.bluetooth.transaction2.SendFileTransaction;
import com.yf.lib.bluetooth.transaction2.SimpleTransaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;
import com.yf.lib.log.Logger;

import java.util.ArrayList;

public class OtaTask implements Cancellable {

    /**
     * Starting position passed to createFirmwareTransaction. It is taken from the param's version
     * when resuming and is 0 otherwise.
     */
    private int resumeOffset;

    /**
     * Firmware bytes whose length and CRC are sent in both pair-setting exchanges. It is only
     * assigned when the flag is off, so the flag route announces whatever an earlier call left,
     * which is empty with a 0 CRC on a new object.
     */
    private byte[] fileData = new byte[0];
    private short crc;
    private BlockDataParam resourceInfo;
    /**
     * Volatile because cancel writes it while it is read inside transaction callbacks and on the
     * worker thread started in start4.
     */
    private volatile boolean cancelled;

    /**
     * Sets the flag, cancels any running send and drops it. It always returns false.
     */
    @Override
    public boolean cancel() {
        cancelled = true;
        // sender is replaced by every new firmware or frame send, so this reaches only the one
        // currently running. The pair-setting and verification exchanges are not held in sender
        // and are not cancelled directly.
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
        return false;
    }

    /**
     * Entry point, and the listener takes this object as its canceller. The cancelled flag is
     * reset first so a reused object can run again.
     */
    public void start4(DeviceContext connection, TransactionContext transport, YfBtTask listener, BlockDataParam param) {
        cancelled = false;
        listener.setCancellable(this);
        resourceInfo = param;
        this.connection = connection;
        // Flag on means the firmware part is treated as already sent, so the run ends with a reset
        // instead of verification. Nothing in this class clears completeOnSend, so once set it
        // stays set for later calls on the same object.
        if (param.isFlag()){
            completeOnSend = true;
        }

        if (!param.isFlag()){
            fileData = param.getData();
            // CRC-16 over the whole firmware, seeded with 0xffff. It is sent with the length in
            // the pair-setting and verification exchanges.
            crc = PacketUtil.crc16(fileData, fileData.length, 0xffff);
            // resume an interrupted transfer if it stopped less than 15 seconds ago
            long interval = System.currentTimeMillis() - param.getTimestamp();
            // Example: a timestamp 10000 ms ago and version 4096 give 10000 < 15000, so the send
            // restarts from 4096 and skips the pair-setting exchange. At 20000 ms, or with version
            // 0, the transfer starts over from 0.
            if (interval < 15000 && param.getVersion() > 0 && !param.isFlag()) {
                resumeOffset = param.getVersion();
                sendFileData(transport, listener, param);
                return;
            }
        }

        resumeOffset = 0;

        // Announces length and CRC before any data. What follows depends on the result and the
        // flag.
        SimpleTransaction.createPairSetting((byte) 0x00, fileData.length, crc)
                .attach(transport)
                .setListener(new EmptyCallback() {
                    @Override
                    public void onResult(TransactionResult result, Object object) {
                        // On a device reporting software version "V 1.7" the result is not
                        // examined and the firmware send starts at once, even on the flag route.
                        if (connection.getSoftwareVersion().equals("V 1.7")){
                            sendFileData(transport, listener, param);
                            return;
                        }
                        if (result == TransactionResult.success) {
                            // A cancel that arrived during the exchange is only noticed here,
                            // after a success.
                            if (cancelled) {
                                listener.stop(StopCode.errorCancel);
                            } else if (param.isFlag()) {
                                // Waits 3 seconds on a new thread before sending frames, then
                                // checks cancel again because it may have come during the wait. An
                                // interrupt only prints the stack trace and the send continues.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                        if (cancelled) {
                                            listener.stop(StopCode.errorCancel);
                                            return;
                                        }
                                        sendAllFiles(transport, listener);
                                    }
                                }).start();
                            } else {
                                sendFileData(transport, listener, param);
                            }
                        } else if (result == TransactionResult.batteryLower) {
                            listener.stop(StopCode.batteryLower);
                        } else if (result == TransactionResult.errorCancel) {
                            listener.stop(StopCode.errorCancel);
                        } else {
                            listener.stop(StopCode.errorUnknown);
                        }
                    }
                }).start();
    }

    private SendFileTransaction sender;
    /**
     * Sends param's data, not fileData, starting at resumeOffset. On success it sets the param's
     * flag, so a later start4 with the same param takes the frames-only route. It then chains to
     * sendAllFiles, and since completeOnSend is still false the run ends with verification.
     */
    private void sendFileData(final TransactionContext transport, final YfBtTask listener, final BlockDataParam param) {
        sender = SendFileTransaction.createFirmwareTransaction(param.getData(), resumeOffset);
        sender.attach(transport)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long totalSize, long sentSize) {
                        // Progress is reported against the param's total length, with this
                        // transaction's sent count mapped through computeLength, not against the
                        // firmware size alone.
                        long totalFileSize = param.getTotalLength();
                        long sentFileSize = param.computeLength(sentSize);
                        listener.onProgress(totalFileSize, sentFileSize);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object object) {
                        switch (result) {
                            case success:
                                param.setFlag(true);
                                sendAllFiles(transport, listener);
                                break;
                            case errorBusy:
                                listener.stop(StopCode.errorBusy);
                                break;
                            case errorTimeout:
                                listener.stop(StopCode.errorTimeout);
                                break;
                            case errorCancel:
                                listener.stop(StopCode.errorCancel);
                                break;
                            default:
                                listener.stop(StopCode.errorUnknown);
                                break;
                        }
                    }
                })
                .start();
    }

    /**
     * Second pair-setting exchange with code 0x01 and the same length and CRC. A success result
     * becomes StopCode.success and anything else becomes errorUnknown.
     */
    private void sendVerification(final TransactionContext transport, final YfBtTask listener) {
        SimpleTransaction.createPairSetting((byte) 0x01, fileData.length, crc)
                .attach(transport)
                .setListener(new EmptyCallback() {
                    @Override
                    public void onResult(TransactionResult result, Object object) {
                        if (result == TransactionResult.success) {
                            listener.stop(StopCode.success);
                        } else {
                            listener.stop(StopCode.errorUnknown);
                        }
                    }
                }).start();
    }

    /**
     * Sends the reset on a new thread with a no-op listener, so its result is never reported. It
     * runs after the listener has already been stopped with success.
     */
    private void sendFinish(TransactionContext transport) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleTransaction
                        .createReset132()
                        .attach(transport)
                        .setListener(new EmptyCallback() {
                        })
                        .start();
            }
        }).start();
    }

    /**
     * No-op listener; the anonymous subclasses above override only onResult.
     */
    private class EmptyCallback implements TransactionListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long totalSize, long sentSize) {
        }

        @Override
        public void onResult(TransactionResult result, Object object) {
        }
    }

    private DeviceContext connection;

    /**
     * Index of the frame being sent. It is copied into resourceInfo after each success so a later
     * call resumes at the next unsent frame.
     */
    private int curIndex;

    /**
     * Sends the frame at resourceInfo's stored index and, from that frame's success callback,
     * calls itself for the next one. Example with 3 frames and stored index 1: frame 1 then frame
     * 2 are sent, the index reaches 3, and the run finishes by reset or verification depending on
     * completeOnSend. An empty list, or an index already at the end, goes straight to verification
     * on either route.
     */
    public void sendAllFiles(final TransactionContext transport, final YfBtTask listener) {
        //列表文件
        final ArrayList<Frame> paramList = (ArrayList<Frame>) resourceInfo.getItems();
        curIndex = resourceInfo.getIndex();
        if (paramList.size() == 0 || (resourceInfo.getIndex() == paramList.size())) {
            Logger.verbose("OtaHelper", "paramList size == 0 || curResource == size, curIndex = " + curIndex);
            sendVerification(transport, listener);
            return;
        }
        final Frame frame = paramList.get(curIndex);
       // A missing or empty frame stops the whole run with errorParam. Earlier frames stay marked
       // as sent and the stored index stays where it was.
       if (frame == null || frame.getBytes().length == 0){
           listener.stop(StopCode.errorParam);
           return;
       }
        // Each frame is sent from offset 0; only the firmware data can resume part-way.
        sender = SendFileTransaction.createResourceTransaction(
                frame.getLength(), frame.getBytes(), 0
        );
        sender.attach(transport)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long totalSize, long sentSize) {
                        long totalFileSize = resourceInfo.getTotalLength();
                        long sentFileSize = resourceInfo.computeLength(sentSize);
                        Logger.verbose("OtaHelper", "totalFileSize = " + totalFileSize + " sentFileSzie = " + sentFileSize);
                        listener.onProgress(totalFileSize, sentFileSize);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object object) {
                        switch (result) {
                            case success:
                                curIndex++;
                                resourceInfo.setIndex(curIndex);
                                // Together with setIndex, this records progress in the caller's
                                // param objects.
                                frame.setFlag(true);
                                if (curIndex < paramList.size()) {
                                    sendAllFiles(transport, listener);
                                } else {
                                    // Success is reported to the listener before the reset is even
                                    // started.
                                    if (completeOnSend) {
                                        listener.stop(StopCode.success);
                                        sendFinish(transport);
                                    } else {
                                        sendVerification(transport, listener);
                                    }
                                }
                                break;
                            case errorBusy:
                                listener.stop(StopCode.errorBusy);
                                break;
                            case errorTimeout:
                                listener.stop(StopCode.errorTimeout);
                                break;
                            case errorCancel:
                                listener.stop(StopCode.errorCancel);
                                break;
                            default:
                                listener.stop(StopCode.errorUnknown);
                                break;
                        }
                    }
                }).start();
    }

    /**
     * Set for runs started with the flag on. It selects the reset instead of verification after
     * the last frame.
     */
    private boolean completeOnSend = false;
}
