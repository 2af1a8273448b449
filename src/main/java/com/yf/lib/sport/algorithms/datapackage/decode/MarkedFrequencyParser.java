/*
 * Splits a packet into frequency records, each starting with the marker byte 0xEB, followed by a
 * 4-byte timestamp and an interval byte. Rates are the bytes from there up to the next 0xEB or the
 * end of the packet.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MarkedFrequencyParser {

    public static List<FrequencyEntity> parseMarkedFrequencies(DataPacket dp) {
        List<FrequencyEntity> freqList = new ArrayList<>();
        if (dp.length == 0) {
            return freqList;
        }

        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 0) {
            int flag = buffer.get() & 0xFF;
            // Any record that does not start with the marker stops parsing with
            // IllegalStateException.
            if (flag != 0xEB) {
                throw new IllegalStateException("");
            }
            FrequencyEntity freq = new FrequencyEntity();
            long now = 0;
            now += buffer.getInt();
            freq.setTimestampInSecond(now + 0);

            freq.setIntervalInSecond(buffer.get() & 0xFF);

            int pos = buffer.position();
            // The scan stops on the next marker and steps back one byte, so the next loop
            // iteration reads that marker as its flag.
            while (true) {
                if (!buffer.hasRemaining()) {
                    break;
                }
                int b = buffer.get() & 0xFF;
                if (b == 0xEB) {
                    ((Buffer) buffer).position(buffer.position() - 1);
                    break;
                }
            }
            // For EB t t t t 05 40 41 EB …, the scan ends two bytes past pos, so rates are [0x40,
            // 0x41].
            int count = buffer.position() - pos;
            ((Buffer) buffer).position(pos);
            byte[] data = new byte[count];
            buffer.get(data);
            freq.setRates(data);
            freqList.add(freq);
        }
        return freqList;
    }
}
