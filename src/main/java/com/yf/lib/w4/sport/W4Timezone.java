/*
 * Pairs a timestamp in seconds with a time zone offset counted in 15-minute steps, so an offset of
 * 32 means 8 hours. toString emits the pair as a small JSON object.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

public class W4Timezone implements Serializable {

    /**
     * 时间戳,单位秒
     */
    public long timestampInSecond;

    /**
     * 时区时间，单位： 15分钟
     */
    public byte timezoneIn15Minutes;

    public W4Timezone(long timestampInSecond, byte timezoneIn15Minutes) {
        this.timestampInSecond = timestampInSecond;
        this.timezoneIn15Minutes = timezoneIn15Minutes;
    }

    public W4Timezone() {
        super();
    }

    @Override
    public String toString() {
        return "{" + "\"timestampInSecond\":" + timestampInSecond + ",\"timezoneIn15Minutes\":" + timezoneIn15Minutes + '}';
    }
}
