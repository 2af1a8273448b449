/*
 * A fixed 26-byte little-endian status record: year as a short; month, day, hour and minute as
 * single bytes; duration in minutes and mode as shorts; then step, energy, calories and distance
 * in centimetres as ints. set reads the fields in exactly the order toByteArray writes them, so
 * the two round-trip. A layout change must be made in both and in BYTE_COUNT.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class W4StatusItem implements Serializable {

    short year;
    byte month;
    byte day;
    byte hour;
    byte minute;
    short lengthInMinute;
    short mode;
    int step;
    int energe;
    int calorieInSmall;
    int distanceInCm;

    public static final int BYTE_COUNT = 26;

    public W4StatusItem() {
    }

    /**
     * Reads from the buffer's current position in whatever byte order the caller set, unlike the
     * array constructor, which forces little-endian.
     */
    public W4StatusItem(ByteBuffer buffer) {
        set(buffer);
    }

    /**
     * offset must leave at least 26 bytes in data, otherwise wrap throws
     * IndexOutOfBoundsException.
     */
    public W4StatusItem(byte[] data, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, BYTE_COUNT);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        set(buffer);
    }

    public void set(ByteBuffer buffer) {
        year = buffer.getShort();
        month = buffer.get();
        day = buffer.get();
        hour = buffer.get();
        minute = buffer.get();
        lengthInMinute = buffer.getShort();
        mode = buffer.getShort();
        step = buffer.getInt();
        energe = buffer.getInt();
        calorieInSmall = buffer.getInt();
        distanceInCm = buffer.getInt();
    }

    public byte[] toByteArray() {
        byte[] data = new byte[BYTE_COUNT];

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(year);
        buffer.put(month);
        buffer.put(day);
        buffer.put(hour);
        buffer.put(minute);
        buffer.putShort(lengthInMinute);
        buffer.putShort(mode);
        buffer.putInt(step);
        buffer.putInt(energe);
        buffer.putInt(calorieInSmall);
        buffer.putInt(distanceInCm);

        return data;
    }
}
