/*
 * Decodes swim laps from the bytes W4Parser.doParseSwimLapInfos returns for the packet and the
 * given swim style, narrowed to a byte. Each lap is read as four unsigned shorts (pace per 100 m,
 * duration, strokes and calories), then a pose byte and eight padding bytes, 17 bytes in all.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import com.yf.lib.sport.entities.sport.SwimLapEntity;
import com.yf.lib.w4.sport.W4Parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SwimLapParser {

    public static List<SwimLapEntity> parseSwimLaps(DataPacket dp, int swimStyle) {
        byte[] rawData = W4Parser.doParseSwimLapInfos(dp.data, dp.length, (byte) swimStyle);
        ByteBuffer buffer = ByteBuffer.wrap(rawData, 0, rawData.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<SwimLapEntity> list = new ArrayList<>();
        while (buffer.remaining() >= 8) {
            SwimLapEntity entity = new SwimLapEntity();
            entity.setLapSpeedInSecondPer100m(buffer.getShort() & 0xFFFF);
            entity.setDurationInSecond(buffer.getShort() & 0xFFFF);
            entity.setStrokes(buffer.getShort() & 0xFFFF);
            entity.setCalorieInKCal(buffer.getShort() & 0xFFFF);
            entity.setPoseType(buffer.get() & 0xFF);
            byte[] extra = new byte[8];
            buffer.get(extra);
            list.add(entity);
        }
        return list;
    }
}
