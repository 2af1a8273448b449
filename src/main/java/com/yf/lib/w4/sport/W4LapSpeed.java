/*
 * Holds one lap's distance in centimeters and its duration, read as two 4-byte ints (BYTE_COUNT of
 * 8) in the ByteBuffer's current byte order.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class W4LapSpeed implements Serializable {
    public int distanceInCm;       //距离，单位厘米
    public int durationInSecond;   //距离对应的时间

    public W4LapSpeed(ByteBuffer buffer) {
        distanceInCm = buffer.getInt();
        durationInSecond = buffer.getInt();
    }

    public W4LapSpeed() {

    }

    @Override
    public String toString() {
        return "{" +
                "\"distanceInCm\":" + distanceInCm +
                ",\"durationInSecond\":" + durationInSecond +
                '}';
    }

    public static final int BYTE_COUNT = 8;
}
