/*
 * Stores one series of samples taken from a start timestamp at a fixed interval, packed as
 * little-endian values of itemSize bytes each in the rates array. getValue(idx, type) picks how an
 * item is read: altitude items are decoded as signed numbers, every other type as unsigned for 1-
 * and 2-byte widths. itemSize must be set before reading, since it fixes both each item's offset
 * and getValueCount. The size helpers report buffer lengths as a fixed header plus the raw rates
 * length.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FrequencyEntity implements Serializable {
    private long timestampInSecond;
    private int intervalInSecond;
    /**
     * Bytes per sample; reads only return data for 1, 2, 4 or 8, any other width yields 0, and 0
     * makes getValueCount divide by zero.
     */
    private int itemSize;
    private int cadenceType;
    private byte[] rates;
    private boolean isSubmit = false;

    public FrequencyEntity() {

    }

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

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public static final int DATA_TYPE_SPM = 0;
    public static final int DATA_TYPE_PACE = 1;
    public static final int DATA_TYPE_ALTITUDE = 2;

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

    public int getByteCountInNetBuffer() {
        // Six header bytes plus the raw rates bytes, e.g. 12 rate bytes give 18; null rates give
        // just 6.
        return rates != null ? (6 + rates.length) : 6;
    }

    public int getByteCountInFrequency(int size) {
        // Ten header bytes plus the rates byte length times size, e.g. 4 rate bytes with size 2
        // give 18.
        return rates != null ? (10 + rates.length * size) : 10;
    }

    public int getRatesCount() {
        return null == rates ? 0 : rates.length;
    }

    public long getValue(int idx, int type) {
        if (DATA_TYPE_ALTITUDE == type) {
            return getAltitudeValue(idx);
        }
        return getValue(idx);
    }


    /**
     * 按小端读取第 idx 项，1 字节和 2 字节的值按无符号处理
     */
    private long getValue(int idx) {
        // The wrapped buffer starts at idx * itemSize, so item 3 of 2-byte samples begins at byte
        // 6; an item past the array end makes wrap throw IndexOutOfBoundsException.
        ByteBuffer buffer = ByteBuffer.wrap(rates, idx * itemSize, itemSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (1 == itemSize) {
            // Masking turns byte 0xF0 into 240 rather than -16.
            return 0xFF & buffer.get();
        } else if (2 == itemSize) {
            return 0xFFFF & buffer.getShort();
        } else if (4 == itemSize) {
            return buffer.getInt();
        } else if (8 == itemSize) {
            return buffer.getLong();
        }
        return 0;
    }

    /**
     * 海拔可能为负，按有符号读取
     */
    private long getAltitudeValue(int idx) {
        ByteBuffer buffer = ByteBuffer.wrap(rates, idx * itemSize, itemSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (1 == itemSize) {
            return (byte) buffer.get();
        } else if (2 == itemSize) {
            // Kept signed, so bytes FF FF give -1 here but 65535 in the unsigned read.
            return (short) buffer.getShort();
        } else if (4 == itemSize) {
            return buffer.getInt();
        } else if (8 == itemSize) {
            return buffer.getLong();
        }
        return 0;
    }

    public int getValueCount() {
        // Integer division drops a trailing partial item, e.g. 7 bytes at itemSize 2 give 3; null
        // rates give 0.
        return getRatesCount() / itemSize;
    }

    @Override
    public String toString() {
        return "FrequencyEntity{" +
                "timestampInSecond=" + timestampInSecond +
                ", intervalInSecond=" + intervalInSecond +
                ", rates=" + Arrays.toString(rates) +
                ", isSubmit=" + isSubmit +
                '}';
    }
}
