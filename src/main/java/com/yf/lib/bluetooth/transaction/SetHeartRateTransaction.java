/*
 * Sends an eight-byte command made of a header, the enabled flag and trailing zero bytes, calls
 * the listener's onSend and starts a short timer. A three-byte reply ending in 0x01 reports
 * success and completes; any other reply reports failure and stops the timers. Busy events are
 * turned into onFailure or onTimeout, and base event handling does not run afterwards.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.protocol.callback.StateListener;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetHeartRateTransaction extends DeviceTransaction {
    /**
     * These five zero bytes are static and shared by every instance. They follow the three leading
     * bytes, which exactly fills the eight-byte buffer.
     */
    private static byte[] payload = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};

    private byte enabled;
    private HeartRateListener listener4;

    public SetHeartRateTransaction(boolean enabled, HeartRateListener listener4) {
        this.enabled = (byte) (enabled ? 1 : 0);
        this.listener4 = listener4;
    }

    private boolean isSuccessResponse(byte[] response) {
        return response.length == 3 && response[2] == 0x01;
    }

    /**
     * A reply counts as success only if it is exactly three bytes long and its last byte is 0x01.
     */
    @Override
    public void handleResponse(byte[] value, Object... args) {
        if (isSuccessResponse(value)) {
            if (this.listener4 != null) {
                this.listener4.onSuccess();
            }
            this.complete();
        } else {
            if (this.listener4 != null) {
                this.listener4.onFailure();
                this.abort();
            }
            this.stopTimeout();
        }
    }

    @Override
    public void start() {
        this.sendPacket(this.buildCommand());
        if (this.listener4 != null) {
            this.listener4.onSend();
        }
        this.addTimeout();
    }

    @Override
    public void onTransactionEvent(int event, int result, int extra, Object... args) {
        // Unlike the sibling transactions, this one does not call super.onTransactionEvent, so
        // base handling is skipped.
        if (ModeChecker.isBusy(event) && this.listener4 != null) {
            // For example, result -2 calls onTimeout, result 0 does nothing, and result 3 calls
            // onFailure.
            switch (result) {
                default:
                    this.listener4.onFailure();
                    break;
                case 0:
                    break;
                case -2:
                    this.listener4.onTimeout();
                    break;
            }
        }
    }

    /**
     * With enabled set to true the packet is A5 62 01 followed by five 00 bytes.
     */
    private byte[] buildCommand() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0xA5);
        bb.put((byte) 0x62);
        bb.put(enabled);
        bb.put(payload);
        return bb.array();
    }

    protected void addTimeout() {
        Logger.debug("SetHeartRateTransaction", " getCommand() addTimeout");
        this.stopTimeout();
        this.startShortTimer();
    }

    protected void stopTimeout() {
        this.stopAllTimers();
    }

    /**
     * Adds nothing to StateListener's four callbacks.
     */
    public interface HeartRateListener extends StateListener {
    }
}
