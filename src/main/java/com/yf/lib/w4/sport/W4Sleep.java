/*
 * Decodes one sleep summary from a buffer whose byte order the caller sets: a long timestamp, then
 * five unsigned shorts. The three durations are converted from minutes to seconds, so 30 becomes
 * 1800. Unless the buffer is contiguous, the pointer-sized field that follows is skipped using
 * W4Parser.BYTE_COUNT_OF_POINTER.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class W4Sleep implements Serializable {
    public long timestampInSecond;
    public int awakeTimeInSecond;
    public int lightTimeInSecond;
    public int deepTimeInSecond;
    public int awakeCount;
    public int score;
    public List<W4SleepCurveItem> curve;

    public W4Sleep(ByteBuffer buf) {
        this(buf, false);
    }

    public W4Sleep(ByteBuffer buf, boolean isContiguousBuffer) {
        timestampInSecond = buf.getLong();
        awakeTimeInSecond = (buf.getShort() & 0xFFFF) * 60;
        lightTimeInSecond = (buf.getShort() & 0xFFFF) * 60;
        deepTimeInSecond = (buf.getShort() & 0xFFFF) * 60;
        awakeCount = buf.getShort() & 0xFFFF;
        score = (buf.getShort() & 0xFFFF);
        if (!isContiguousBuffer) {
            ((Buffer) buf).position(buf.position() + W4Parser.BYTE_COUNT_OF_POINTER);
        }
    }

    public W4Sleep() {
    }
}
