/*
 * Decodes per-lap summaries for three packet types; any other type returns null. Each variant
 * reads 31-byte records until 30 bytes or fewer remain, so a packet can yield an empty list. Every
 * record starts with the 14-byte header from readLapHeader, followed by fields specific to the
 * type.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class LapSpeedParser {

    public static List<LapSpeedEntity> parseLapSpeeds(DataPacket dp) {
        if (dp.type == 0x78) {
            return parseLapSpeedsType120(dp);
        } else if (dp.type == 0x79) {
            return parseLapSpeedsType121(dp);
        } else if (dp.type == 0x7A) {
            return parseLapSpeedsType122(dp);
        }
        return null;
    }

    /**
     * Type 0x78: shake count and calories as 4-byte ints, then cadence and heart rate as unsigned
     * bytes.
     */
    private static List<LapSpeedEntity> parseLapSpeedsType120(DataPacket dp) {
        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<LapSpeedEntity> laps = new ArrayList<>();
        // Each lap record is 31 bytes; a tail of 30 bytes or fewer is skipped without error.
        while (buffer.remaining() > 30) {
            LapSpeedEntity entity = new LapSpeedEntity();

            // The 14-byte header plus 4+4+1+1+7 bytes makes the 31-byte record.
            readLapHeader(buffer, entity);
            entity.setShakeCount(buffer.getInt());
            entity.setCalorieInCal(buffer.getInt());
            entity.setAvgCadence(buffer.get() & 0xFF);
            entity.setAvgHeartRate(buffer.get() & 0xFF);
            byte[] extra = new byte[7];
            buffer.get(extra);
            laps.add(entity);
        }
        return laps;
    }

    /**
     * Type 0x79 has no shake count; a 2-byte unsigned average power follows heart rate instead.
     */
    private static List<LapSpeedEntity> parseLapSpeedsType121(DataPacket dp) {
        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<LapSpeedEntity> laps = new ArrayList<>();
        // A 40-byte packet yields one lap and leaves 9 bytes unread.
        while (buffer.remaining() > 30) {
            LapSpeedEntity entity = new LapSpeedEntity();

            // 14 header bytes plus 4+1+1+2+9 gives 31.
            readLapHeader(buffer, entity);
            entity.setCalorieInCal(buffer.getInt());
            entity.setAvgCadence(buffer.get() & 0xFF);
            entity.setAvgHeartRate(buffer.get() & 0xFF);
            entity.setAvgPower(buffer.getShort() & 0xFFFF);
            byte[] extra = new byte[9];
            buffer.get(extra);
            laps.add(entity);
        }
        return laps;
    }

    /**
     * Type 0x7A: pace, pose type and a 2-byte shake count come before calories, and there is no
     * cadence.
     */
    private static List<LapSpeedEntity> parseLapSpeedsType122(DataPacket dp) {
        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<LapSpeedEntity> laps = new ArrayList<>();
        while (buffer.remaining() > 30) {
            LapSpeedEntity entity = new LapSpeedEntity();

            // 14 header bytes plus 2+1+2+4+1+7 gives 31.
            readLapHeader(buffer, entity);
            entity.setPace(buffer.getShort() & 0xFFFF);
            entity.setPoseType(buffer.get() & 0xFF);
            entity.setShakeCount(buffer.getShort() & 0xFFFF);
            entity.setCalorieInCal(buffer.getInt());
            entity.setAvgHeartRate(buffer.get() & 0xFF);
            byte[] extra = new byte[7];
            buffer.get(extra);
            laps.add(entity);
        }
        return laps;
    }

    /**
     * Reads 14 bytes in order: version, 4-byte UTC seconds widened to long, lap index, duration in
     * seconds and distance in centimetres. Callers read their own fields straight after, so the
     * buffer must sit at a record start.
     */
    private static void readLapHeader(ByteBuffer buffer, LapSpeedEntity entity) {
        long now = 0L;
        entity.setVersion(buffer.get() & 0xFF);
        now += buffer.getInt();
        entity.setRecordUtcInSecond(now + 0);
        entity.setIndex(buffer.get() & 0xFF);
        entity.setDurationInSecond(buffer.getInt());
        entity.setDistanceInCm(buffer.getInt());
    }

}
