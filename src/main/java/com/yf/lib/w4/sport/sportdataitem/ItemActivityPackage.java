/*
 * Converts an activity record between a W4ActivityEntity and a W4DataBlock. Both directions share
 * a 76-byte little-endian header and then branch on the mode byte into a 28-byte tail whose layout
 * depends on the sport. unpack reads tails for modes 8, 9, 10 and 12, while pack writes tails only
 * for 8, 9 and 10. pack must write fields in the same order that unpack reads them, because the
 * layout stores no offsets.
 */
package com.yf.lib.w4.sport.sportdataitem;

import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4DataBlock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 运动记录的package+item
 */
public class ItemActivityPackage {

    /**
     * pack writes this as the first header byte; unpack stores whatever version byte it finds
     * without checking it.
     */
    public static final int VERSION = 0;

    /**
     * 解析运动记录包
     */
    public static W4ActivityEntity unpack(W4DataBlock w4DataBlock) {
        // Wrapping with dataLength sets the limit there, so bytes in the array past the valid data
        // are never read.
        ByteBuffer byteBuffer = ByteBuffer.wrap(w4DataBlock.data, 0, w4DataBlock.dataLength)
                .order(ByteOrder.LITTLE_ENDIAN);
        W4ActivityEntity w4ActivityEntity = new W4ActivityEntity();
        w4ActivityEntity.setVersion(byteBuffer.get());
        byte[] bs = new byte[32];
        byteBuffer.get(bs);
        // trim removes the zero padding that makeDeviceNameBuff adds, because NUL is below the
        // space character and trim cuts such characters.
        w4ActivityEntity.setDeviceName(new String(bs).trim());
        w4ActivityEntity.setStartTimestampInSecond(byteBuffer.getLong());
        w4ActivityEntity.setLapDistanceInCm(byteBuffer.getInt());
        // Masking reads the byte as unsigned, so a stored 0xC8 gives 200 instead of -56.
        w4ActivityEntity.setMetricInch(byteBuffer.get() & 0xFF);
        w4ActivityEntity.setStartTimeZoneIn15m(byteBuffer.get());
        w4ActivityEntity.setEndTimestampInSecond(byteBuffer.getLong());
        w4ActivityEntity.setEndTimeZoneIn15m(byteBuffer.get());
        w4ActivityEntity.setMode(byteBuffer.get() & 0xFF);
        w4ActivityEntity.setSubMode(byteBuffer.get() & 0xFF);
        // The stored value is in hundredths of a metre and is rounded to the nearest metre: 12349
        // gives 123, and 12350 gives 124.
        w4ActivityEntity.setDistanceInMeter(Math.round(byteBuffer.getInt() / 100f));
        //运动总时长
        w4ActivityEntity.setSportDurationInSecond(byteBuffer.getInt());
        w4ActivityEntity.setLapCount(byteBuffer.get() & 0xFF);
        w4ActivityEntity.setCalorieInSmallCal(byteBuffer.getInt());
        w4ActivityEntity.setAvgHeartRatePerMin(byteBuffer.get() & 0xFF);
        w4ActivityEntity.setHrmVo2max(byteBuffer.getInt());
        // For any other mode the buffer stops after the 76-byte header and no mode-specific fields
        // are set.
        if (w4ActivityEntity.getMode() == 10) {
            unpackCorosSwim(byteBuffer, w4ActivityEntity);
        } else if (w4ActivityEntity.getMode() == 8) {
            unpackRun(byteBuffer, w4ActivityEntity);
        } else if (w4ActivityEntity.getMode() == 9) {
            unpackRiding(byteBuffer, w4ActivityEntity);
        } else if (w4ActivityEntity.getMode() == 12) {
            unpackAnaerobic(byteBuffer, w4ActivityEntity);
        }
        return w4ActivityEntity;
    }

    /**
     * 打包，并附带crc校验
     */
    public static W4DataBlock pack(W4ActivityEntity entity) {
        // Every mode uses the same 128 value and 122 length; the header plus one tail fill 104
        // bytes of it.
        W4DataBlock w4DataBlock =
                new W4DataBlock().makeData(128, 122);
        w4DataBlock.byteBuffer.put((byte) VERSION);
        // Always 32 bytes, matching the fixed name field that unpack reads.
        w4DataBlock.byteBuffer.put(makeDeviceNameBuff(entity.getDeviceName()));

        w4DataBlock.byteBuffer.putLong(entity.getStartTimestampInSecond());
        w4DataBlock.byteBuffer.putInt(entity.getLapDistanceInCm());
        // Narrowing casts keep only the low bits, so a value of 300 is written as 44 and reads
        // back as 44.
        w4DataBlock.byteBuffer.put((byte) entity.getMetricInch());
        w4DataBlock.byteBuffer.put((byte) entity.getStartTimeZoneIn15m());
        w4DataBlock.byteBuffer.putLong(entity.getEndTimestampInSecond());
        w4DataBlock.byteBuffer.put((byte) entity.getEndTimeZoneIn15m());
        w4DataBlock.byteBuffer.put((byte) entity.getMode());
        w4DataBlock.byteBuffer.put((byte) entity.getSubMode());
        // Metres are scaled to hundredths, so 123 becomes 12300, and the cast truncates any
        // fraction.
        w4DataBlock.byteBuffer.putInt((int) (entity.getDistanceInMeter() * 100f));
        w4DataBlock.byteBuffer.putInt(entity.getSportDurationInSecond());
        w4DataBlock.byteBuffer.put((byte) entity.getLapCount());
        w4DataBlock.byteBuffer.putInt(entity.getCalorieInSmallCal());
        w4DataBlock.byteBuffer.put((byte) entity.getAvgHeartRatePerMin());
        w4DataBlock.byteBuffer.putInt(entity.getHrmVo2max());
        // Mode 12 has no branch here, so for it and any other unlisted mode only the header is
        // written.
        if (entity.getMode() == 10) {
            packCorosSwim(w4DataBlock, entity);
        } else if (entity.getMode() == 8) {
            packRun(w4DataBlock, entity);
        } else if (entity.getMode() == 9) {
            packRiding(w4DataBlock, entity);
        }

        return w4DataBlock.makeCrc();
    }

    /**
     * Writes cadence, steps, elevation and decline, then 19 zero bytes to fill the 28-byte tail.
     * After a round trip, step length, max cadence, heart-rate bounds and paces therefore read
     * back as 0.
     */
    private static void packRun(W4DataBlock w4DataBlock, W4ActivityEntity entity) {
        w4DataBlock.byteBuffer.put((byte) entity.getAvgCadence());
        w4DataBlock.byteBuffer.putInt(entity.getStepCount());
        w4DataBlock.byteBuffer.putShort((short) entity.getElevationInMeter());
        w4DataBlock.byteBuffer.putShort((short) entity.getDeclineInMeter());
        w4DataBlock.byteBuffer.put(new byte[19]);
    }

    /**
     * Reads the 28-byte run tail and skips its last 9 bytes. The 16-bit values are masked to
     * 0..65535, so a stored 0xFFFF becomes 65535.
     */
    private static void unpackRun(ByteBuffer byteBuffer, W4ActivityEntity entity) {
        entity.setAvgCadence(byteBuffer.get() & 0xFF);
        entity.setStepCount(byteBuffer.getInt());
        entity.setElevationInMeter(byteBuffer.getShort() & 0XFFFF);
        entity.setDeclineInMeter(byteBuffer.getShort() & 0XFFFF);
        entity.setAvgStepLength(byteBuffer.getShort() & 0XFFFF);
        entity.setMaxCadence(byteBuffer.getShort() & 0XFFFF);
        entity.setMaxHeartRate(byteBuffer.get() & 0xFF);
        entity.setMinHeartRate(byteBuffer.get() & 0xFF);
        entity.setMaxPace(byteBuffer.getShort() & 0XFFFF);
        entity.setAvgPace(byteBuffer.getShort() & 0XFFFF);
        byte[] buff = new byte[9];
        byteBuffer.get(buff);
    }

    /**
     * Writes 7 bytes of riding values and 21 zero bytes, so the max, min and average fields that
     * unpackRiding reads come back as 0.
     */
    private static void packRiding(W4DataBlock w4DataBlock, W4ActivityEntity entity) {
        w4DataBlock.byteBuffer.put((byte) entity.getAvgCadence());
        w4DataBlock.byteBuffer.putShort((short) entity.getAvgPower());
        w4DataBlock.byteBuffer.putShort((short) entity.getElevationInMeter());
        w4DataBlock.byteBuffer.putShort((short) entity.getDeclineInMeter());
        w4DataBlock.byteBuffer.put(new byte[21]);
    }

    /**
     * Reads the 28-byte riding tail as unsigned values and skips the final 13 bytes.
     */
    private static void unpackRiding(ByteBuffer byteBuffer, W4ActivityEntity entity) {
        entity.setAvgCadence(byteBuffer.get() & 0XFF);
        entity.setAvgPower(byteBuffer.getShort() & 0XFFFF);
        entity.setElevationInMeter(byteBuffer.getShort() & 0XFFFF);
        entity.setDeclineInMeter(byteBuffer.getShort() & 0XFFFF);
        entity.setMaxCadence(byteBuffer.getShort() & 0XFFFF);
        entity.setMaxHeartRate(byteBuffer.get() & 0XFF);
        entity.setMinHeartRate(byteBuffer.get() & 0XFF);
        entity.setMaxSpeed(byteBuffer.getShort() & 0XFFFF);
        entity.setAvgSpeed(byteBuffer.getShort() & 0XFFFF);
        byte[] bs = new byte[13];
        byteBuffer.get(bs);
    }


    /**
     * Writes only the stroke count and 24 zero bytes, so pace, stroke rate and swolf values come
     * back as 0.
     */
    private static void packCorosSwim(W4DataBlock w4DataBlock, W4ActivityEntity entity) {
        w4DataBlock.byteBuffer.putInt(entity.getStrokeCount());
        w4DataBlock.byteBuffer.put(new byte[24]);
    }

    /**
     * Returns a zero-filled 32-byte array holding the name in the platform default charset. A null
     * name becomes empty, and a name that encodes to more than 32 bytes makes put throw
     * BufferOverflowException.
     */
    public static byte[] makeDeviceNameBuff(String deviceName) {
        if (deviceName == null) {
            deviceName = "";
        }

        ByteBuffer buff = ByteBuffer.allocate(32);
        buff.put(deviceName.getBytes());

        return buff.array();
    }

    /**
     * Reads the 28-byte swim tail: a 4-byte stroke count, unsigned 16-bit paces and swolf values,
     * unsigned 8-bit stroke rates, then 14 skipped bytes.
     */
    private static void unpackCorosSwim(ByteBuffer byteBuffer, W4ActivityEntity entity) {
        entity.setStrokeCount(byteBuffer.getInt());
        entity.setMaxPace(byteBuffer.getShort() & 0XFFFF);
        entity.setAvgPace(byteBuffer.getShort() & 0XFFFF);
        entity.setMaxStrkRateLength(byteBuffer.get() & 0XFF);
        entity.setAvgStrkRateLength(byteBuffer.get() & 0XFF);
        entity.setMaxSwolfLength(byteBuffer.getShort() & 0XFFFF);
        entity.setAvgSwolfLength(byteBuffer.getShort() & 0XFFFF);
        byte[] bs = new byte[14];
        byteBuffer.get(bs);
    }

    /**
     * The two counts are read as signed shorts without masking, so 0xFFFF yields -1. Five bytes of
     * values and 23 skipped bytes make up the 28-byte tail.
     */
    private static void unpackAnaerobic(ByteBuffer byteBuffer, W4ActivityEntity entity) {
        entity.setTypeCount(byteBuffer.getShort());
        entity.setGroupCount(byteBuffer.getShort());
        entity.setMaxHeartRate(byteBuffer.get() & 0XFF);
        byte[] bs = new byte[23];
        byteBuffer.get(bs);
    }
}
