/*
 * Represents one sleep-curve segment stored as 5 bytes: offset and length in minutes as shorts,
 * then a sleep-type byte. writeTo emits exactly what the buffer constructor reads, so items
 * round-trip in the buffer's byte order.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class W4SleepCurveItem implements Serializable {
    public static final int BYTE_COUNT = 5;

    public short offsetInMinute;
    public short lengthInMinute;
    public byte sleepType;

    public W4SleepCurveItem() {
    }

    public W4SleepCurveItem(ByteBuffer buf) {
        offsetInMinute = buf.getShort();
        lengthInMinute = buf.getShort();
        sleepType = buf.get();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.putShort(offsetInMinute);
        buffer.putShort(lengthInMinute);
        buffer.put(sleepType);
    }

    public class SleepType {
        public static final byte AWAKE = 0;
        public static final byte LIGHT = 1;
        public static final byte DEEP = 2;
    }
}
