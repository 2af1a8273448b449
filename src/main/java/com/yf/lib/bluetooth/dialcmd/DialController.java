/*
 * Sends up to two files to the device, one after the other. The request's first payload goes
 * through a font transaction starting at request.getStart(). If its second payload is non-null,
 * that payload then goes through a unicode transaction starting at request.getEnd(). Each result
 * maps to a StopCode on the callback: success gives onStop with BoolParam(true), errorBusy gives
 * errorBusy, and anything else gives errorUnknown. The controller registers itself as the
 * callback's cancellable, and a cancel flag is checked before each transfer is created.
 */
package com.yf.lib.bluetooth.dialcmd;

import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.model.BytePayload;
import com.yf.lib.bluetooth.param.EnumRangeParam;
import com.yf.lib.bluetooth.params.BoolParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.transaction2.SendFileTransaction;
import com.yf.lib.bluetooth.transaction2.Transaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;

public class DialController implements Cancellable {

    private final DeviceContext device;
    private final TransactionContext transferConfig;
    private final YfBtTask callback;
    private final EnumRangeParam request;
    /**
     * Holds the second (unicode) transfer; sendTask holds the first.
     */
    private Transaction metaTask;
    private Transaction sendTask;
    private boolean cancelled;

    public DialController(DeviceContext device, TransactionContext transferConfig,
                          YfBtTask callback, EnumRangeParam request) {

        this.device = device;
        this.transferConfig = transferConfig;
        this.callback = callback;
        this.request = request;
    }

    public void start() {
        // Registered before any check, so a cancel request reaches this controller even before a
        // transfer exists.
        callback.setCancellable(this);
        BytePayload payload = request.getType();
        // With no first payload nothing is sent and the stop reports a parameter error.
        if (payload.getFirst() == null) {
            callback.stop(StopCode.errorParam);
            return;
        }
        if (cancelled) {
            // A cancel before starting returns without a stop callback.
            return;
        }
        this.sendTask = SendFileTransaction.createFontTransaction(payload.getFirst(), request.getStart())
                .attach(this.transferConfig)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // Progress from the first transfer is dropped once the flag is set.
                        if (cancelled) {
                            return;
                        }
                        callback.onProgress(current, total);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object report) {
                        if (result == TransactionResult.success) {
                            // Without a second payload, success of the first transfer ends the
                            // whole request.
                            if (payload.getSecond() == null) {
                                BoolParam boolParam = new BoolParam(true);
                                callback.onStop(StopCode.success, boolParam);
                            } else {
                                // Success of the first transfer starts the second, so the two
                                // never run at once.
                                sendData();
                            }
                        } else if (result == TransactionResult.errorBusy) {
                            callback.stop(StopCode.errorBusy);
                        } else {
                            callback.stop(StopCode.errorUnknown);
                        }
                    }
                });
        sendTask.start();
    }

    private void sendData() {
        BytePayload payload = request.getType();
        // A cancel between the two transfers stops the chain here, without a stop callback.
        if (cancelled) {
            return;
        }
        this.metaTask = SendFileTransaction.createUnicodeTransaction(payload.getSecond(), request.getEnd())
                .attach(this.transferConfig)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // Progress from this transfer is forwarded without reading the cancel
                        // flag.
                        callback.onProgress(current, total);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object report) {
                        // Only this transfer's result decides the final StopCode when a second
                        // payload exists.
                        if (result == TransactionResult.success) {
                            BoolParam boolParam = new BoolParam(true);
                            callback.onStop(StopCode.success, boolParam);
                        } else if (result == TransactionResult.errorBusy) {
                            callback.stop(StopCode.errorBusy);
                        } else {
                            callback.stop(StopCode.errorUnknown);
                        }
                    }
                });
        metaTask.start();
    }

    /**
     * Sets the flag, forwards to both transfers if they exist, and always returns true.
     */
    @Override
    public boolean cancel() {
        // Set before the transfers are cancelled, so any listener called during cancellation
        // already sees it.
        this.cancelled = true;
        if (sendTask != null) {
            sendTask.cancel();
        }
        if (metaTask != null) {
            metaTask.cancel();
        }
        return true;
    }
}
