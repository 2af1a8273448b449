package com.yf.lib.bluetooth.core.protocol2.transaction;

import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.bluetooth.transaction2.PacketUtil;

import java.nio.ByteBuffer;

/**
 * Sets the device clock (command 0x51): the time in seconds since 2014-01-01, as the device
 * counts it, and the time zone in half hours.
 */
public class SyncTimeTransaction extends AckTransaction {

    public SyncTimeTransaction() {
        // No listener, so the outcome is reported to no one.
        super(0x51, null);
    }

    @Override
    int getPayloadLength() {
        return 5;
    }

    @Override
    void writePayload(ByteBuffer buffer) {
        // Four bytes, little-endian from the buffer's order.
        buffer.putInt((int) PacketUtil.getTimestamp());
        // One byte of half hours, so UTC+5:30 is 11.
        buffer.put(TimeZoneOffset.getHalfHourOffset());
    }
}
