/*
 * Holds one series of samples (a start time, a sampling interval and a byte array of packed
 * values) and decodes single values from it. rates stores items of itemSize bytes back to back in
 * little-endian order. getValue and getValueCount both rely on the itemSize field, so it must be
 * set before either is called, and a zero itemSize makes getValueCount throw ArithmeticException.
 * The two byte-count methods report the record's size in two serialized layouts without reading
 * the itemSize field.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class W4FrequencyEntity implements Serializable {
    private long timestampInSecond;
    private int intervalInSecond;
    private byte[] rates;
    private int cadenceType;
    private int itemSize;

    public int getItemSize() {
        return itemSize;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public int getCadenceType() {
        return cadenceType;
    }

    public void setCadenceType(int cadenceType) {
        this.cadenceType = cadenceType;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getIntervalInSecond() {
        return intervalInSecond;
    }

    public void setIntervalInSecond(int intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
    }

    public byte[] getRates() {
        return rates;
    }

    public void setRates(byte[] rates) {
        this.rates = rates;
    }

    /**
     * 获取在网络数据里面所占的字节大小
     */
    public int getByteCountInNetBuffer() {
        // Six fixed bytes plus one byte per rates entry, e.g. 4 entries give 10; null rates count
        // as the six header bytes alone.
        return rates != null ? 6 + rates.length : 6;
    }


    /**
     * 获取在cadence数据里面所占的字节大小
     */
    public int getByteCountInFrequency(int itemSize) {
        // Ten fixed bytes plus each rates entry widened to the itemSize argument rather than the
        // field, e.g. 4 entries at itemSize 2 give 10 + 8 = 18.
        return rates != null ? 10 + rates.length * itemSize : 10;
    }

    public int getRatesCount() {
        return rates == null ? 0 : rates.length;
    }

    @Override
    public String toString() {
        return "FrequencyEntity{" +
                "timestampInSecond=" + timestampInSecond +
                ", intervalInSecond=" + intervalInSecond +
                ", rates=" + Arrays.toString(rates) +
                '}';
    }

    public long getValue(int index) {
        // The view starts at index * itemSize, e.g. index 3 with itemSize 2 covers bytes 6 and 7;
        // an index past the end of rates throws IndexOutOfBoundsException.
        ByteBuffer buffer = ByteBuffer.wrap(rates, index * itemSize, itemSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // One- and two-byte items are masked to unsigned, four- and eight-byte items come back
        // signed, and any other itemSize yields 0.
        if (itemSize == 1) {
            return buffer.get() & 0xff;
        } else if (itemSize == 2) {
            return buffer.getShort() & 0xffff;
        } else if (itemSize == 4) {
            return buffer.getInt();
        } else if (itemSize == 8) {
            return buffer.getLong();
        }
        return 0;
    }

    public int getValueCount() {
        // Counts whole items only, e.g. 7 bytes at itemSize 2 give 3.
        return getRatesCount() / itemSize;
    }


}
