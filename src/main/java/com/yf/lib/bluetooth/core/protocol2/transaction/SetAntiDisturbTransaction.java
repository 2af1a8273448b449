package com.yf.lib.bluetooth.core.protocol2.transaction;

import com.yf.lib.bluetooth.model.TimeRange;

import java.nio.ByteBuffer;

/**
 * Sets the do-not-disturb window (command 0x63): on/off, then start hour and minute and end hour
 * and minute. Switched off, the window is sent as 0:00-0:00, which the device reads back as off.
 */
public class SetAntiDisturbTransaction extends AckTransaction {

    private final boolean enabled;
    private final TimeRange timeRange;

    public SetAntiDisturbTransaction(boolean enabled, TimeRange timeRange, AntiDisturbListener listener) {
        super(0x63, listener);
        this.enabled = enabled;
        this.timeRange = timeRange;
    }

    @Override
    int getPayloadLength() {
        // The on/off flag plus four time bytes.
        return 5;
    }

    @Override
    void writePayload(ByteBuffer buffer) {
        // A null range is sent as off even when enabled. Enabled 22:30-7:00 goes as 1, 22, 30, 7,
        // 0.
        boolean on = enabled && timeRange != null;
        buffer.put((byte) (on ? 1 : 0));
        buffer.put((byte) (on ? timeRange.getStartHour() : 0));
        buffer.put((byte) (on ? timeRange.getStartMinute() : 0));
        buffer.put((byte) (on ? timeRange.getEndHour() : 0));
        buffer.put((byte) (on ? timeRange.getEndMinute() : 0));
    }

    public interface AntiDisturbListener extends CommandListener {
    }
}
