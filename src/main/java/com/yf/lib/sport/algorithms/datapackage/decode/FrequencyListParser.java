/*
 * Splits a packet into frequency records. Each record has a 4-byte timestamp, a 4-byte count, a
 * width byte, an interval byte, and then count rates. The count is checked against the remaining
 * bytes before any rates are allocated.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FrequencyListParser {

    public static List<FrequencyEntity> parseFrequencies(DataPacket dp) {
        List<FrequencyEntity> freqList = new ArrayList<>();
        if (dp.length == 0) {
            return freqList;
        }

        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 0) {
            FrequencyEntity freq = new FrequencyEntity();
            freq.setTimestampInSecond(buffer.getInt());
            int count = buffer.getInt();
            int freqSize = buffer.get() & 0xFF;
            freq.setIntervalInSecond(buffer.get() & 0xFF);

            int bytesPerRate = freqSize == 1 ? 1 : 2;
            // A width of 1 needs count bytes; any other width needs 2 × count. For example, count
            // 3 at width 2 needs 6 bytes. A negative or larger count throws before the array is
            // allocated.
            if (count < 0 || count > buffer.remaining() / bytesPerRate) {
                throw new BufferUnderflowException();
            }
            freq.setRates(new byte[count]);
            if (freqSize == 1) {
                buffer.get(freq.getRates());
            } else {
                // Two-byte rates are cast to byte, keeping only the low 8 bits of each short.
                for (int i = 0; i < count; ++i) {
                    short ftmp = buffer.getShort();
                    freq.getRates()[i] = (byte) ftmp;
                }
            }
            freqList.add(freq);
        }
        return freqList;
    }
}
