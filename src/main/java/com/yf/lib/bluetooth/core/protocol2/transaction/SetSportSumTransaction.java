/*
 * Supplies the payload of the daily targets command; AckTransaction frames it with 0xA5, the code
 * and a checksum, sends it and reports the device's answer to the listener.
 */
package com.yf.lib.bluetooth.core.protocol2.transaction;

import java.nio.ByteBuffer;

/**
 * Sends the daily sport targets (command 0x57): steps, distance, calories and duration as
 * little-endian ints.
 */
public class SetSportSumTransaction extends AckTransaction {

    private final int steps;
    private final int distance;
    private final int calories;
    private final int duration;

    public SetSportSumTransaction(int steps, int distance, int calories, int duration, SportSumListener listener) {
        super(0x57, listener);
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.duration = duration;
    }

    @Override
    int getPayloadLength() {
        // Four ints of four bytes each; buildCommand sizes the command from this, so it must match
        // what writePayload puts.
        return 16;
    }

    @Override
    void writePayload(ByteBuffer buffer) {
        // The buffer is already little-endian and past the 0xA5 and code, so these fill offsets 2
        // to 17.
        buffer.putInt(steps);
        buffer.putInt(distance);
        buffer.putInt(calories);
        buffer.putInt(duration);
    }

    public interface SportSumListener extends CommandListener {
    }
}
