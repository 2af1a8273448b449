/*
 * Sends the enabled flag together with start and end hours and minutes, tells the listener the
 * packet went out, and starts a short timer. A three-byte reply ending in 0x01 reports the values
 * that were sent and completes. Any other reply reports failure, aborts and stops the timers. Busy
 * events are translated into listener calls before base handling runs.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetDisplayHighLightTransaction extends DeviceTransaction {
    /**
     * Never null: the constructor falls back to a default range when given null.
     */
    private final TimeRange highLightConfig;

    private boolean enabled;
    private HighLightListener listener3;

    public SetDisplayHighLightTransaction(boolean enabled, TimeRange highLightConfig, HighLightListener listener3) {
        if (highLightConfig != null) {
            this.highLightConfig = highLightConfig;
        } else {
            // The default range starts at 08:00 and ends at 18:00.
            this.highLightConfig = new TimeRange().setStartHour(8).setStartMinute(0).setEndHour(18).setEndMinute(0);
        }
        this.enabled = enabled;
        this.listener3 = listener3;
    }

    private byte[] buildCommand() {
        // Eight bytes are allocated but only seven are written, so the last byte stays zero. The
        // little-endian order does not change anything here because only single bytes are put.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0xA5);
        bb.put((byte) 0x61);
        bb.put((byte) (enabled ? 1 : 0));

        // Each field is cast to a byte, so an end hour of 18 is sent as 0x12.
        bb.put((byte) highLightConfig.getStartHour());
        bb.put((byte) highLightConfig.getStartMinute());
        bb.put((byte) highLightConfig.getEndHour());
        bb.put((byte) highLightConfig.getEndMinute());
        return bb.array();
    }

    private boolean isSuccessResponse(byte[] response) {
        return response.length == 3 && response[2] == 0x01;
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        Logger.debug("SetDisplayHighLightTransaction", BytesUtil.toHex(value));
        // Only the failure path calls stopTimeout(); the success path goes straight to complete().
        if (this.isSuccessResponse(value)) {
            if (this.listener3 != null) {
                this.listener3.onConfigured(enabled, highLightConfig);
            }
            this.complete();
        } else {
            if (this.listener3 != null) {
                this.listener3.onFailure();
            }
            this.abort();
            this.stopTimeout();
        }
    }

    @Override
    public void start() {
        this.sendPacket(this.buildCommand());
        if (this.listener3 != null) {
            this.listener3.onSend();
        }
        this.addTimeout();
    }

    @Override
    public void onTransactionEvent(int event, int result, int extra, Object... args) {
        // When the event satisfies isBusy (event 2), result 0 does nothing, -2 calls onTimeout,
        // and any other value, for example 5, calls onFailure. super is called afterwards in every
        // case, even when the listener is null.
        if (ModeChecker.isBusy(event) && this.listener3 != null) {
            switch (result) {
                default:
                    this.listener3.onFailure();
                    break;
                case 0:
                    break;
                case -2:
                    this.listener3.onTimeout();
                    break;
            }
        }

        super.onTransactionEvent(event, result, extra, args);
    }

    protected void addTimeout() {
        Logger.debug("SetDisplayHighLightTransaction", " getCommand() addTimeout");
        // Timers are stopped before the short timer starts, so each call begins with no timers
        // running.
        this.stopTimeout();
        this.startShortTimer();
    }

    protected void stopTimeout() {
        this.stopAllTimers();
    }

    /**
     * onConfigured receives the same flag and range that were encoded into the command.
     */
    public interface HighLightListener {
        void onSend();

        void onConfigured(boolean enabled, TimeRange highLightConfig);

        void onTimeout();

        void onFailure();
    }
}
