/*
 * One sport segment record read from a buffer in the caller's byte order: int date, short time
 * index, short duration in minutes, int calories and short step, 4+2+2+4+2 = 14 bytes.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SportSegmentTime {
    public int happenDate;//发生的时间:
    public short timeIndex;//触发的时间点索引：小时*4 + (分钟/15)
    public short durationMinute;//运动时长
    public int calorieCal;
    public short step;

    public static final int BYTE_COUNT = 8;

    /**
     * Calories and steps are left out of the text.
     */
    @Override
    public String toString() {
        return "W4SportSegmentTime{" +
                "happenDate=" + happenDate +
                ", timeIndex=" + timeIndex +
                ", durtionMinute=" + durationMinute +
                '}';
    }

    public W4SportSegmentTime(ByteBuffer buffer) {
        happenDate = buffer.getInt();
        timeIndex = buffer.getShort();
        durationMinute = buffer.getShort();
        calorieCal = buffer.getInt();
        step = buffer.getShort();
    }

    public W4SportSegmentTime() {

    }

}
