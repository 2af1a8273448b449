/*
 * Represents one heart-rate sample and converts it between two byte forms. The first is a 15-byte
 * record read from a ByteBuffer. The second is a 4-byte compressed record that keeps only the
 * rate, the minute of the day and the mode. Because the compressed form drops the timezone and day
 * fields, uncompressing needs the day's base timestamp from the caller and leaves those two fields
 * at zero.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class W4HeartRate implements Serializable {
    /**
     * Size of one compressed record, not of the ByteBuffer layout.
     */
    public static final int BYTE_COUNT = 4;
    public long timestampInSecond;
    public short rate;
    public byte timezoneIn15Minutes;
    public int weloopDayInYyyyMmDd;
    public byte mode;   //0.实时RTC心率  1.手动入库心率

    @Override
    public String toString() {
        return "{\"timestampInSecond\":" + timestampInSecond +
                ",\"rate\":" + rate + ",\"mode\":" + mode +
                ",\"timezoneIn15Minutes\":" + timezoneIn15Minutes +
                ",\"weloopDayInYyyyMmDd\":" + weloopDayInYyyyMmDd +
                "}";
    }

    public W4HeartRate() {
    }

    public W4HeartRate(ByteBuffer buffer) {
        // Reads 8 + 1 + 1 + 1 + 4 = 15 bytes in the buffer's current byte order, with the mode
        // byte ahead of the timezone byte.
        timestampInSecond = buffer.getLong();
        rate = (short) (buffer.get() & 0xff);
        mode = buffer.get();
        timezoneIn15Minutes = buffer.get();
        weloopDayInYyyyMmDd = buffer.getInt();
    }

    public boolean isManual() {
        return mode != 0;
    }

    /**
     * 解析心率压缩数据
     */
    public W4HeartRate(byte[] data, int offset, long timestamp) {
        rate = (short) (data[offset] & 0xff);
        // Bytes 1 and 2 hold a little-endian minute index, e.g. 0x5A then 0x00 give 90, which
        // places the sample 5400 seconds after the base timestamp.
        int minIndex = (data[offset + 2] & 0xff) << 8 | (data[offset + 1] & 0xff);
        timestampInSecond = timestamp + minIndex * 60;
        mode = data[offset + 3];
    }

    @Deprecated
    public static byte[] compressList(List<W4HeartRate> heartRateList) {
        byte[] data = new byte[heartRateList.size() * BYTE_COUNT];
        for (int i = 0; i < heartRateList.size(); i++) {
            heartRateList.get(i).toCompressBytes(data, i * BYTE_COUNT);
        }
        return data;
    }

    public byte[] toCompressBytes(byte[] data, int offset) {
        data[offset] = (byte) (rate & 0xff);
        // Minute of the UTC day, e.g. 90061 seconds is 3661 seconds into its day, so minute 61.
        int times = (int) (timestampInSecond % 86400 / 60);
        data[offset + 1] = (byte) (times & 0xff);
        data[offset + 2] = (byte) (times >> 8 & 0xff);
        data[offset + 3] = (byte) (mode & 0xff);
        return data;
    }

    @Deprecated
    public static List<W4HeartRate> uncompressList(byte[] data, long timestamp) {
        List<W4HeartRate> heartRateList = new ArrayList<>();
        int offset = 0;
        // Reads whole 4-byte records only; a shorter tail is ignored.
        while (offset + BYTE_COUNT <= data.length) {
            heartRateList.add(new W4HeartRate(data, offset, timestamp));
            offset += BYTE_COUNT;
        }
        return heartRateList;
    }
}
