/*
 * Builds one command frame at construction and sends it on start under a long timer. Any response
 * stops all timers, reports success and completes. Busy events that ModeChecker does not treat as
 * a finished capture report failure but do not complete. getTimeoutMs gives 7000 ms.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol.callback.ModeChecker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendCommandTransaction extends DeviceTransaction {
    private byte type;
    public byte subType;
    private byte param;
    private short duration;
    private byte[] payload;
    private byte[] frame;
    /**
     * Builds the command frame that is sent on start.
     * @param type type
     * @param subType subType
     * @param param param
     * @param duration duration
     * @param payload payload
     * @param completionListener notified of success or failure, may be null
     */
    public SendCommandTransaction(byte type, byte subType, byte param
            , short duration
            , byte[] payload, CompletionListener completionListener) {
        this.type = type;
        this.subType = subType;
        this.param = param;
        this.duration = duration;
        this.payload = payload;
        // buildFrame reads the fields set above, so they must be assigned first; a null payload
        // throws here.
        this.frame = buildFrame();
        this.listener = completionListener;
    }

    @Override
    public void handleResponse(byte[] value, Object... attributes) {
        // The response content is not inspected; any reply counts as success.
        stopAllTimers();
        if (listener != null)
            listener.onSuccess();
        complete();
    }

    @Override
    public void start() {
        startLongTimer();
        sendPacket(frame);
    }

    public byte[] buildFrame() {
        // Seven header bytes plus the payload: two marker bytes, type, subType, param and a 2-byte
        // duration. For example, a 3-byte payload gives a 10-byte frame.
        ByteBuffer buf = ByteBuffer.allocate(7 + payload.length);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 0xA5);
        buf.put((byte) 0x55);
        buf.put(type);
        buf.put(subType);
        buf.put(param);
        // Little-endian, so duration 0x0102 is written as 02 then 01.
        buf.putShort(duration);
        buf.put(payload);
        return buf.array();
    }

    public CompletionListener listener;

    @Override
    public void onTransactionEvent(int event, int arg1, int arg2, Object... attributes) {
        if (ModeChecker.isBusy(event)) {
            if (!ModeChecker.isCaptureDone(event, arg1)) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }

    public interface CompletionListener {
        void onSuccess();

        void onFailure();
    }

    @Override
    public long getTimeoutMs() {
        return 7000L;
    }
}
