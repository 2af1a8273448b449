/*
 * Converts lap records to and from a fixed-size little-endian binary block, one record per lap.
 * unpack reads a common header for each record, adds running distance and duration totals and the
 * time since the activity start, then hands the buffer to a mode-specific body reader. pack writes
 * the same layout from a list of entities and returns the block from makeCrc. Each pack/unpack
 * pair for a mode must read and write the same fields in the same order, because records have no
 * length prefix and the next record starts right after this one.
 */
package com.yf.lib.w4.sport.sportdataitem;

import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4DataBlock;
import com.yf.lib.w4.sport.W4LapSpeedEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈速数据打包解包
 *
 */
public class ItemLapPackage {

    /**
     * Written as the version byte of every packed record, whatever version the entity holds.
     */
    public static final int VERSION = 0;

    /**
     * The buffer is read up to dataLength only. A trailing partial record makes a get call throw
     * BufferUnderflowException. Other modes read no body, so only the header and the 14 trailing
     * bytes are consumed per record.
     */
    public static List<W4LapSpeedEntity> unpack(W4DataBlock dataBlock, int mode, long startTimestamp) {
        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.wrap(dataBlock.data, 0, dataBlock.dataLength);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4LapSpeedEntity> lapSpeedEntityList = new ArrayList<>();

        // Running totals across laps, e.g. lap distances 40000 and 50000 cm give totals of 40000
        // and then 90000.
        int curTotalDistanceInCm = 0;
        int curTotalDurationInSecond = 0;
        while (byteBuffer.remaining() > 0) {
            W4LapSpeedEntity lapEntity = new W4LapSpeedEntity();
            // Header fields in order: version (1 byte), record UTC (4), index (1), duration (4),
            // distance (4); single bytes are masked to 0..255.
            lapEntity.setVersion(byteBuffer.get() & 0xff);
            lapEntity.setRecordUtcInSecond(byteBuffer.getInt());
            lapEntity.setIndex(byteBuffer.get() & 0xff);
            lapEntity.setDurationInSecond(byteBuffer.getInt());
            lapEntity.setDistanceInCm(byteBuffer.getInt());

            curTotalDistanceInCm += lapEntity.getDistanceInCm();
            lapEntity.setCurTotalDistanceInCm(curTotalDistanceInCm);

            curTotalDurationInSecond += lapEntity.getDurationInSecond();
            lapEntity.setCurTotalDurationInSecond(curTotalDurationInSecond);

            // Time from activity start to this lap's record, e.g. start 1000 and record UTC 1300
            // give 300 seconds.
            lapEntity.setActualDurationInSecond((int) (lapEntity.getRecordUtcInSecond() - startTimestamp));

            // mode-specific body: 8 run, 9 riding, 10 swim, 12 anaerobic
            if (mode == 8) {
                unpackRun(byteBuffer, lapEntity);
            } else if (mode == 9) {
                unpackRiding(byteBuffer, lapEntity);
            } else if (mode == 10) {
                unpackSwim(byteBuffer, lapEntity);
            }else if (mode == 12) {
                unpackAnaerobic(byteBuffer, lapEntity);
            }

            // Skips the 14 trailing bytes: 15 header + 21 body + 14 = 49 per record.
            byteBuffer.get(new byte[14]);
            lapSpeedEntityList.add(lapEntity);
        }
        return lapSpeedEntityList;
    }

    /**
     * The mode is taken from the activity entity, so every lap in the list is packed with the same
     * body layout.
     */
    public static W4DataBlock pack(W4ActivityEntity activityEntity, List<W4LapSpeedEntity> lapEntityList) {
        // each lap record is 49 bytes
        int dataLength = lapEntityList.size() * 49;

        // The block is sized before writing, so each mode's body must add exactly enough bytes to
        // fill the 49 reserved per record.
        W4DataBlock dataBlock = new W4DataBlock().makeData(129, dataLength);

        for (W4LapSpeedEntity lapSpeedEntity : lapEntityList) {
            dataBlock.byteBuffer.put((byte) VERSION);
            dataBlock.byteBuffer.putInt((int) lapSpeedEntity.getRecordUtcInSecond());
            dataBlock.byteBuffer.put((byte) lapSpeedEntity.getIndex());
            dataBlock.byteBuffer.putInt(lapSpeedEntity.getDurationInSecond());
            dataBlock.byteBuffer.putInt(lapSpeedEntity.getDistanceInCm());
            if (activityEntity.getMode() == 8) {
                packRun(dataBlock, lapSpeedEntity);
            } else if (activityEntity.getMode() == 9) {
                packRiding(dataBlock, lapSpeedEntity);
            } else if (activityEntity.getMode() == 10) {
                packSwim(dataBlock, lapSpeedEntity);
            } else if (activityEntity.getMode() == 12) {
                packAnaerobic(dataBlock, lapSpeedEntity);
            }

            // Zero bytes filling the 14 trailing bytes that unpack skips.
            dataBlock.byteBuffer.put(new byte[14]);
        }

        //CRC
        return dataBlock.makeCrc();
    }

    /**
     * Run body: shake count (4), calorie (4), cadence (1), heart rate (1), then 11 zero bytes, 21
     * bytes in all.
     */
    private static void packRun(W4DataBlock dataBlock, W4LapSpeedEntity lapSpeedEntity) {
        dataBlock.byteBuffer.putInt((short) lapSpeedEntity.getShakeCount());
        dataBlock.byteBuffer.putInt((lapSpeedEntity.getCalorieInCal()));
        dataBlock.byteBuffer.put(((byte) lapSpeedEntity.getAvgCadence()));
        dataBlock.byteBuffer.put(((byte) lapSpeedEntity.getAvgHeartRate()));
        dataBlock.byteBuffer.put(new byte[11]);
    }

    private static void unpackRun(ByteBuffer byteBuffer, W4LapSpeedEntity lapSpeedEntity) {
        lapSpeedEntity.setShakeCount(byteBuffer.getInt());
        lapSpeedEntity.setCalorieInCal(byteBuffer.getInt());
        // Cadence and heart rate are single bytes, so values come back in the range 0..255.
        lapSpeedEntity.setAvgCadence(byteBuffer.get() & 0xff);
        lapSpeedEntity.setAvgHeartRate(byteBuffer.get() & 0xff);
        byteBuffer.get(new byte[11]);
    }

    /**
     * Riding body: calorie (4), cadence (1), heart rate (1), power (2), then 13 zero bytes, 21
     * bytes in all.
     */
    private static void packRiding(W4DataBlock dataBlock, W4LapSpeedEntity lapSpeedEntity) {
        dataBlock.byteBuffer.putInt((lapSpeedEntity.getCalorieInCal()));
        dataBlock.byteBuffer.put(((byte) lapSpeedEntity.getAvgCadence()));
        dataBlock.byteBuffer.put(((byte) lapSpeedEntity.getAvgHeartRate()));
        dataBlock.byteBuffer.putShort(((short) lapSpeedEntity.getAvgPower()));
        dataBlock.byteBuffer.put(new byte[13]);
    }

    private static void unpackRiding(ByteBuffer byteBuffer, W4LapSpeedEntity lapSpeedEntity) {
        lapSpeedEntity.setCalorieInCal(byteBuffer.getInt());
        lapSpeedEntity.setAvgCadence(byteBuffer.get() & 0xff);
        lapSpeedEntity.setAvgHeartRate(byteBuffer.get() & 0xff);
        // Power is stored in two bytes and read back unsigned, giving 0..65535.
        lapSpeedEntity.setAvgPower(byteBuffer.getShort() & 0xffff);
        byteBuffer.get(new byte[13]);
    }

    /**
     * Swim body: pace (2), pose type (1), shake count (2), calorie (4), heart rate (1), then 11
     * zero bytes, 21 bytes in all.
     */
    private static void packSwim(W4DataBlock dataBlock, W4LapSpeedEntity lapSpeedEntity) {
        dataBlock.byteBuffer.putShort((short) lapSpeedEntity.getPace());
        dataBlock.byteBuffer.put(((byte) lapSpeedEntity.getPoseType()));
        dataBlock.byteBuffer.putShort((short) lapSpeedEntity.getShakeCount());
        dataBlock.byteBuffer.putInt((lapSpeedEntity.getCalorieInCal()));
        dataBlock.byteBuffer.put(((byte) lapSpeedEntity.getAvgHeartRate()));
        dataBlock.byteBuffer.put(new byte[11]);
    }

    private static void unpackSwim(ByteBuffer byteBuffer, W4LapSpeedEntity lapSpeedEntity) {
        // Two-byte fields are masked so they read as unsigned 0..65535.
        lapSpeedEntity.setPace(byteBuffer.getShort() & 0xffff);
        lapSpeedEntity.setPoseType(byteBuffer.get() & 0xff);
        lapSpeedEntity.setShakeCount(byteBuffer.getShort() & 0xffff);
        lapSpeedEntity.setCalorieInCal(byteBuffer.getInt());
        lapSpeedEntity.setAvgHeartRate(byteBuffer.get() & 0xff);
        byteBuffer.get(new byte[11]);
    }


    private static void packAnaerobic(W4DataBlock dataBlock, W4LapSpeedEntity lapSpeedEntity) {
        dataBlock.byteBuffer.put((byte) lapSpeedEntity.getGroupIndex());
        dataBlock.byteBuffer.put((byte) lapSpeedEntity.getPoseType());
        dataBlock.byteBuffer.put((byte) lapSpeedEntity.getMaxHeartRate());
        dataBlock.byteBuffer.putInt(lapSpeedEntity.getTrainingTimeInSecond());
        dataBlock.byteBuffer.putInt((int) lapSpeedEntity.getRestTimeInSecond());
        dataBlock.byteBuffer.putInt(lapSpeedEntity.getCalorieInCal());
        // 1 + 1 + 1 + 4 + 4 + 4 + 6 padding = 21 body bytes, matching unpackAnaerobic.
        dataBlock.byteBuffer.put(new byte[6]);
    }

    private static void unpackAnaerobic(ByteBuffer byteBuffer, W4LapSpeedEntity lapSpeedEntity) {
        // Group index, pose type and max heart rate are one byte each and read as 0..255.
        lapSpeedEntity.setGroupIndex(byteBuffer.get() &0xff);
        lapSpeedEntity.setPoseType(byteBuffer.get() &0xff);
        lapSpeedEntity.setMaxHeartRate(byteBuffer.get() &0xff);
        lapSpeedEntity.setTrainingTimeInSecond( byteBuffer.getInt() &0xffff);
        lapSpeedEntity.setRestTimeInSecond(byteBuffer.getInt() &0xffff);
        lapSpeedEntity.setCalorieInCal(byteBuffer.getInt());
        byteBuffer.get(new byte[6]);
    }
}
