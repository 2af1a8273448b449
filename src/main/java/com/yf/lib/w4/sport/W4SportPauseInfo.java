/*
 * Reads one pause record from a buffer: an 8-byte timestamp followed by a 2-byte duration.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SportPauseInfo {


    long timestamp;
    short duration;

    public W4SportPauseInfo(ByteBuffer buffer) {
        this.timestamp = buffer.getLong();
        this.duration = buffer.getShort();
    }
}
