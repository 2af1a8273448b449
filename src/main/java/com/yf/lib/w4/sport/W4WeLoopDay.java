/*
 * Describes one day section by its start and end timestamps, its yyyyMMdd day number and an end
 * flag, all decoded from a fixed record in a buffer.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class W4WeLoopDay implements Serializable {

    /**
     * 开始表示，单位秒
     */
    public long startTimestampInSecond;

    /**
     * 结束表示，单位秒
     */

    public long endTimestampInSecond;

    /**
     * weloop小节，值为当天yyyyMmmdd
     */
    public int weloopDayInYyyyMmDd;

    /**
     * 是否当天结束 1：true 0: false
     */
    public byte isEnd;

    /**
     * Consumes 21 bytes per record (8 + 8 + 4 + 1) in the caller's byte order, so repeated calls
     * walk consecutive records.
     */
    public W4WeLoopDay(ByteBuffer byteBuffer) {
        startTimestampInSecond = byteBuffer.getLong();
        endTimestampInSecond = byteBuffer.getLong();
        weloopDayInYyyyMmDd = byteBuffer.getInt();
        isEnd = byteBuffer.get();
    }

    public W4WeLoopDay() {
        super();
    }

    /**
     * Only the exact value 1 counts as ended; 0, 2 or any other byte returns false.
     */
    public boolean isDayEnd() {
        return isEnd == 1;
    }

    @Override
    public String toString() {
        return "{" + "\"startTimestampInSecond\":" + startTimestampInSecond + ",\"endTimestampInSecond\":" + endTimestampInSecond + ",\"weloopDayInYyyyMmDd\":" + weloopDayInYyyyMmDd + ",\"isEnd\":" + isEnd + '}';
    }
}
