/*
 * Adds a day number written as yyyyMMdd digits to the timestamp and zone pair, and can decode all
 * three from a fixed binary record.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4TimezoneRecord extends W4Timezone {

    /**
     * weloop小节，单位天,格式yyyyMMdd，如20200331
     */
    public int weloopDayInYyyyMmDd;

    public W4TimezoneRecord(long timestampInSecond, byte timezoneIn15Minutes, int weloopDayInYyyyMmDd) {
        super(timestampInSecond, timezoneIn15Minutes);
        this.weloopDayInYyyyMmDd = weloopDayInYyyyMmDd;
    }

    public W4TimezoneRecord() {
        super();
    }

    /**
     * Consumes 13 bytes in the caller's byte order: an 8-byte timestamp, a 1-byte zone offset and
     * a 4-byte day such as 20200331. The implicit super() leaves the inherited fields at zero
     * until they are read here.
     */
    public W4TimezoneRecord(ByteBuffer byteBuffer) {
        timestampInSecond = byteBuffer.getLong();
        timezoneIn15Minutes = byteBuffer.get();
        weloopDayInYyyyMmDd = byteBuffer.getInt();
    }

    @Override
    public String toString() {
        return "{" + "\"timestampInSecond\":" + timestampInSecond + ",\"timezoneIn15Minutes\":" + timezoneIn15Minutes + ",\"weloopDayInYyyyMmDd\":" + weloopDayInYyyyMmDd + '}';
    }
}
