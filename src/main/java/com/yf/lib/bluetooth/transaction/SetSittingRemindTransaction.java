/*
 * Sends the reminder schedule and thresholds from a ScheduleConfig, calls the listener's onSend
 * and starts a short timer. A three-byte reply ending in 0x01 reports success and completes; any
 * other reply reports failure and stops the timers. Busy events call onFailure or onTimeout, and
 * then base handling always runs.
 */
package com.yf.lib.bluetooth.transaction;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.param.ScheduleConfig;
import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.protocol.callback.StateListener;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetSittingRemindTransaction extends DeviceTransaction {

    private ScheduleConfig config;
    private SittingRemindListener listener5;

    /**
     * A null config is not checked here; it would throw NullPointerException later, in
     * buildCommand().
     */
    public SetSittingRemindTransaction(@NonNull ScheduleConfig config, SittingRemindListener listener5) {
        this.config = config;
        this.listener5 = listener5;
    }

    private byte[] buildCommand() {
        // Twelve bytes are allocated and eleven are written, so the last byte stays zero. Each
        // getter value is truncated to one byte, so 300 becomes 44.
        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0xA5);
        bb.put((byte) 0x60);
        bb.put((byte)  (config.isEnabled() ? 1 : 0));
        bb.put((byte) config.getStartHour());
        bb.put((byte) config.getStartMinute());
        bb.put((byte) config.getEndHour());
        bb.put((byte) config.getEndMinute());
        bb.put((byte) config.getSedentaryThreshold());
        bb.put((byte) config.getSedentaryInterval());
        bb.put((byte) config.getStepThreshold());
        bb.put((byte) config.getDurationThreshold());
        return bb.array();
    }

    private boolean isSuccessResponse(byte[] response) {
        return response.length == 3 && response[2] == 0x01;
    }

    /**
     * A reply counts as success only if it is exactly three bytes long and ends in 0x01; a longer
     * reply fails even if it contains that byte.
     */
    @Override
    public void handleResponse(byte[] value, Object... args) {
        if (this.isSuccessResponse(value)) {
            if (this.listener5 != null) {
                this.listener5.onSuccess();
            }
            this.complete();
        } else {
            if (this.listener5 != null) {
                this.listener5.onFailure();
                this.abort();
            }
            this.stopTimeout();
        }
    }

    @Override
    public void start() {
        this.sendPacket(this.buildCommand());
        if (this.listener5 != null) {
            this.listener5.onSend();
        }
        this.addTimeout();
    }

    @Override
    public void onTransactionEvent(int event, int result, int extra, Object... args) {
        // For example, result -2 calls onTimeout, result 0 does nothing, and result 1 calls
        // onFailure.
        if (ModeChecker.isBusy(event) && this.listener5 != null) {
            switch (result) {
                default:
                    this.listener5.onFailure();
                    break;
                case 0:
                    break;
                case -2:
                    this.listener5.onTimeout();
                    break;
            }
        }

        // This runs for every event, whether or not the listener was notified.
        super.onTransactionEvent(event, result, extra, args);
    }

    /**
     * Timers are stopped first, so each call starts the short timer with no others running.
     */
    protected void addTimeout() {
        Logger.debug("SetSittingRemindTransaction", " getCommand() addTimeout");
        this.stopTimeout();
        this.startShortTimer();
    }

    protected void stopTimeout() {
        this.stopAllTimers();
    }

    public interface SittingRemindListener extends StateListener {
    }
}
