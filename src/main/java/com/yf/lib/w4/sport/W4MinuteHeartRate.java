/*
 * Serializes heart-rate samples as variable-length records: a 0xeb marker byte, a 4-byte
 * timestamp, one interval byte, then the raw rate bytes. Writers size the output by summing
 * getByteCountInNetBuffer over the list, then write each record in little-endian order. Readers
 * find where a record ends by scanning for the next 0xeb byte, because the record stores no
 * length.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4MinuteHeartRate  implements Serializable{

    private long timestampInSecond;
    private byte intervalInSecond;
    private byte[] rates;

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public W4MinuteHeartRate setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
        return this;
    }

    public byte getIntervalInSecond() {
        return intervalInSecond;
    }

    public W4MinuteHeartRate setIntervalInSecond(byte intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
        return this;
    }

    public byte[] getRates() {
        return rates;
    }

    public W4MinuteHeartRate setRates(byte[] rates) {
        this.rates = rates;
        return this;
    }

    public int getByteCountInNetBuffer(){
        if (null == rates){
            // With no rates the record is just the 6-byte header of marker, timestamp and
            // interval.
            return 6;
        }
        return 1 + 4 + 1+ rates.length;
    }

    public void writeToNetBuffer(ByteBuffer buffer){
        buffer.put((byte) 0xeb);
        buffer.putInt((int) timestampInSecond);
        buffer.put(intervalInSecond);
        if (null != rates){
            buffer.put(rates);
        }
    }

    public void readFromNetBuffer(ByteBuffer buffer) {
            if ((buffer.get() & 0xff) != 0xeb) {
                // The marker byte has already been consumed when this throws, and uncompressList
                // relies on the exception to stop reading.
                throw new IllegalStateException("");
            }

            // Reads the timestamp as an unsigned 32-bit value, so a raw 0xFFFFFFFF gives
            // 4294967295 rather than -1.
            timestampInSecond = 0xffffffffL & buffer.getInt();
            intervalInSecond = buffer.get();

            // rates run until the next 0xeb marker or the end of the buffer
            int posStart = buffer.position();
            while (buffer.hasRemaining()) {
                int b = buffer.get() & 0xff;
                // Any rate byte equal to 0xeb is taken as the start of the next record; stepping
                // back one leaves that marker for the next read.
                if (b == 0xeb) {
                    ((Buffer) buffer).position(buffer.position() -1);
                    break;
                }
            }
            int posEnd = buffer.position();
            // If no marker follows, the scan reaches the limit and every remaining byte becomes a
            // rate.
            int count = posEnd - posStart;

            ((Buffer) buffer).position(posStart);
            rates = new byte[count];
            buffer.get(rates);
    }

    public static List<W4MinuteHeartRate> uncompressList(byte[] data,int offset,int length){
        ByteBuffer buffer = ByteBuffer.wrap(data,offset,length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4MinuteHeartRate> rates = new ArrayList<>();
        while (buffer.hasRemaining()){
            W4MinuteHeartRate r = new W4MinuteHeartRate();
            try {
                r.readFromNetBuffer(buffer);
            }catch (IllegalStateException e){
                break;
            }
            rates.add(r);
        }
        return rates;
    }

    public static int getListCompressByteCount(List<W4MinuteHeartRate> rates){
        // Null and empty lists both count as 0 bytes.
        if (null == rates || rates.isEmpty()){
            return 0;
        }
        int count = 0;
        for(W4MinuteHeartRate r:rates){
            // For example, one record with 3 rates (9 bytes) plus one with null rates (6 bytes)
            // totals 15.
            count += r.getByteCountInNetBuffer();
        }
        return count;
    }

    public static byte[] compressList(List<W4MinuteHeartRate> rates){
        int count = getListCompressByteCount(rates);
        if (count == 0){
            return new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(count);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for(W4MinuteHeartRate r:rates){
            r.writeToNetBuffer(buffer);
        }
        return buffer.array();
    }

}
