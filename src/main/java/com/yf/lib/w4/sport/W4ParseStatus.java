/*
 * Decodes the sync status record: a current-flag byte, the last sync time, two W4StatusItem
 * entries, then optional trailing fields for the timezone, the day and that day's bounds. Data
 * with fewer than OLD_BYTE_COUNT bytes past the offset is rejected outright. The trailing fields
 * are read one group at a time, and only while enough bytes remain. toByteArray writes the full
 * layout into a BYTE_COUNT-byte array.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class W4ParseStatus implements Serializable{

    public long lastSyncTimeStampInSecond;
    public W4StatusItem current;

    public W4StatusItem next;
    public boolean isCurrent;

    public byte lastTimezoneIn15Minutes;
    public int lastWeloopDayInYyyyMdDd;
    public long lastWeLoopDayStartTimestampInSecond;
    public long lastWeLoopDayEndTimestampInSecond;
    public byte nextItemStartTimezoneIn15minutes;

    public W4ParseStatus(){}

    public W4ParseStatus(byte[] data,int offset){
        if (null == data ||data.length < offset + OLD_BYTE_COUNT){
            // Too little data leaves every field at its default, with current and next null.
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(offset);
        // Any nonzero byte means true.
        isCurrent = buffer.get() != 0;
        lastSyncTimeStampInSecond = buffer.getLong();
        current = new W4StatusItem(buffer);
        next = new W4StatusItem(buffer);
        // trailing fields are optional for older, shorter records
        if (buffer.remaining() >= 1) {
            lastTimezoneIn15Minutes = buffer.get();
            // Each nested check guards the next group, so a record that stops partway keeps
            // defaults for every later field.
            if (buffer.remaining() >= 4) {
                lastWeloopDayInYyyyMdDd = buffer.getInt();
                if (buffer.remaining() >=8) {
                    // Both bounds are read as unsigned 32-bit values.
                    lastWeLoopDayStartTimestampInSecond = 0xffffffffL & buffer.getInt();
                    lastWeLoopDayEndTimestampInSecond = 0xffffffffL & buffer.getInt();
                    if (buffer.remaining() >= 1) {
                        nextItemStartTimezoneIn15minutes = buffer.get();
                    }
                }
            }
        }
    }

    public static final int OLD_BYTE_COUNT = 61;
    public static final int BYTE_COUNT = 76;
    @Deprecated
    public byte[] toByteArray(){
        byte[] data = new byte[BYTE_COUNT];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) (isCurrent ? 1:0));
        buffer.putLong(lastSyncTimeStampInSecond);
        // Missing items are replaced by defaults and stored on this object, so calling this method
        // sets current and next as a side effect.
        if (null == current){
            current = new W4StatusItem();
        }
        buffer.put(current.toByteArray());
        if (null == next){
            next = new W4StatusItem();
        }
        buffer.put(next.toByteArray());
        buffer.put(lastTimezoneIn15Minutes);
        buffer.putInt(lastWeloopDayInYyyyMdDd);
        buffer.putInt((int) lastWeLoopDayStartTimestampInSecond);
        buffer.putInt((int) lastWeLoopDayEndTimestampInSecond);
        buffer.put(nextItemStartTimezoneIn15minutes);
        return  data;
    }

    public W4Timezone getLastW4Timezone(){
        // Pairs the last sync time with the last recorded timezone offset.
        return  new W4Timezone(lastSyncTimeStampInSecond,lastTimezoneIn15Minutes);
    }
}
