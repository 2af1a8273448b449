/*
 * Decodes activity summary packets into an ActivityEntity, choosing a decoder by packet type. The
 * running, cycling and swimming decoders each read a fixed little-endian layout. It starts with a
 * 46-byte header shared through readCommonHeader and ends with a 30-byte type-specific body. Each
 * value is read in sequence, so the field order in each method is the wire order. The swim summary
 * decoder takes the packet's first byte as its version, passes the packet through W4Parser, and
 * reads its own layout from the bytes that call returns.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import android.support.annotation.NonNull;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.w4.sport.W4Parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ActivityParser {

    /**
     * Types 0x70, 0x77, 0x74 and 0x75 each have a decoder; every other type, including 0x76,
     * returns null, so callers must handle null.
     */
    public static ActivityEntity parseActivity(DataPacket dp) {
        if (dp.type == 0x70)
            return parseSwimSummary(dp);
        else if (dp.type == 0x77)
            return parseActivityType119(dp);
        else if (dp.type == 0x74)
            return parseActivityType116(dp);
        else if (dp.type == 0x75)
            return parseActivityType117(dp);
        else if (dp.type == 0x76) {
        }
        return null;
    }

    //跑步数据
    @NonNull
    private static ActivityEntity parseActivityType116(DataPacket dp) {
        // Only the first length bytes of data are wrapped. The record is 46 header bytes plus 30
        // body bytes, 76 in all, and a shorter packet raises BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ActivityEntity entity = new ActivityEntity();

        readCommonHeader(buffer, entity);

        // Distance arrives in centimetres as a signed int: 123456 becomes 1234.56 m.
        entity.setDistanceInMeter(buffer.getInt() / 100.0f);
        entity.setSportDurationInSecond(buffer.getInt());
        entity.setLapCount(buffer.get() & 0xFF);
        entity.setCalorieInSmallCal(buffer.getInt());
        entity.setAvgHeartRatePerMin(buffer.get() & 0xFF);
        entity.setHrmVo2max(buffer.getInt());
        entity.setAvgCadence(buffer.get() & 0xFF);
        entity.setStepCount(buffer.getInt());
        // Elevation and decline are unsigned 16-bit values, so 0xFFFF reads as 65535, not -1.
        entity.setElevationInMeter(buffer.getShort() & 0xFFFF);
        entity.setDeclineInMeter(buffer.getShort() & 0xFFFF);
        // These bytes are read only to consume the rest of the 30-byte body.
        byte[] extra = new byte[3];
        buffer.get(extra);

        return entity;
    }

    //骑行数据
    @NonNull
    private static ActivityEntity parseActivityType117(DataPacket dp) {
        // Same 76-byte layout as the running record, but a 2-byte unsigned average power takes the
        // place of the 4-byte step count, and five padding bytes fill the body.
        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ActivityEntity entity = new ActivityEntity();

        readCommonHeader(buffer, entity);

        entity.setDistanceInMeter(buffer.getInt() / 100.0f);
        entity.setSportDurationInSecond(buffer.getInt());
        entity.setLapCount(buffer.get() & 0xFF);
        entity.setCalorieInSmallCal(buffer.getInt());
        entity.setAvgHeartRatePerMin(buffer.get() & 0xFF);
        entity.setHrmVo2max(buffer.getInt());
        entity.setAvgCadence(buffer.get() & 0xFF);
        entity.setAvgPower(buffer.getShort() & 0xFFFF);
        entity.setElevationInMeter(buffer.getShort() & 0xFFFF);
        entity.setDeclineInMeter(buffer.getShort() & 0xFFFF);
        byte[] extra = new byte[5];
        buffer.get(extra);

        return entity;
    }

    //游泳数据
    @NonNull
    private static ActivityEntity parseActivityType119(DataPacket dp) {
        // Same 76-byte layout again: a 4-byte stroke count follows VO2max in place of cadence and
        // the fields after it, and eight padding bytes close the body.
        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ActivityEntity entity = new ActivityEntity();

        readCommonHeader(buffer, entity);

        entity.setDistanceInMeter(buffer.getInt() / 100.0f);
        entity.setSportDurationInSecond(buffer.getInt());
        entity.setLapCount(buffer.get() & 0xFF);
        entity.setCalorieInSmallCal(buffer.getInt());
        entity.setAvgHeartRatePerMin(buffer.get() & 0xFF);
        entity.setHrmVo2max(buffer.getInt());
        entity.setStrokeCount(buffer.getInt());
        byte[] extra = new byte[8];
        buffer.get(extra);

        return entity;
    }

    /**
     * Reads 46 bytes in order: a version byte, a 32-byte device name, 8-byte start seconds, 4-byte
     * lap distance and a 1-byte unit flag. It must run first so the buffer sits at the body when
     * the caller continues.
     */
    private static void readCommonHeader(ByteBuffer buffer, ActivityEntity entity) {
        entity.setVersion(buffer.get());
        byte[] deviceNameBuf = new byte[32];
        buffer.get(deviceNameBuf);
        // trim() drops every leading and trailing character up to U+0020, which includes NUL
        // padding in the name field.
        entity.setDeviceName(new String(deviceNameBuf).trim());
        long now = 0L;
        now += buffer.getLong();
        entity.setStartTimestampInSecond(now);
        entity.setLapDistanceInCm(buffer.getInt());
        entity.setMetricInch(buffer.get() & 0xFF);
    }

    //游泳报告格式
    @NonNull
    private static ActivityEntity parseSwimSummary(DataPacket dp) {
        ActivityEntity entity = new ActivityEntity();
        long now = 0;

        // The version comes from the raw packet before W4Parser runs; the array W4Parser returns
        // is then read as 59 bytes, starting with one skipped byte.
        byte version = dp.data[0];
        entity.setVersion(version);

        byte[] decodedData = W4Parser.doParseSwimSummary(dp.data, dp.length);
        ByteBuffer buffer = ByteBuffer.wrap(decodedData, 0, decodedData.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.get();   //跳过一个字节
        now += buffer.getLong();
        entity.setStartTimestampInSecond(now + 0);

        // Duration is a signed short added to the start, so a value of 3600 makes the end one hour
        // after the start.
        short duration = buffer.getShort();
        entity.setEndTimestampInSecond(entity.getStartTimestampInSecond() + duration);

        // Masking with 0xFFFF reads the short as an unsigned 16-bit value.
        int caloriesInK = buffer.getShort() & 0xFFFF;
        // 卡数据变为小卡
        entity.setCalorieInSmallCal(caloriesInK * 1000);

        int pace = buffer.getShort() & 0xFFFF;
        entity.setPaceInsSecondPerKm(pace);

        int stepCount = buffer.getShort() & 0xFFFF;
        entity.setStepCount(stepCount);

        // Pool length is one unsigned byte whose unit depends on the next byte's top bit.
        int lengthOfPool = buffer.get() & 0xFF;

        // Only bit 7 (unit) and bits 0 to 3 (pose) of this byte are used.
        byte sub = buffer.get();
        float distance = 0f;
        // With the top bit set, 25 means 25 ft, stored as 7.62 m, and 40 counts give 304.8 m.
        // Otherwise 25 m × 40 gives 1000 m.
        if ((sub & 0xFF) >> 7 == 1) {
            entity.setPoolLengthInFt(true);
            entity.setPoolLengthInMeter(lengthOfPool * 0.3048f);
            distance = calcDistanceFromFeet(lengthOfPool, entity.getStepCount());
        } else {
            entity.setPoolLengthInMeter(lengthOfPool);
            distance = entity.getPoolLengthInMeter() * entity.getStepCount();
        }
        entity.setDistanceInMeter(distance);

        // Low 4 bits
        entity.setPoseType(sub & 0x0F);

        byte[] deviceNameBuf = new byte[32];
        buffer.get(deviceNameBuf);
        String name = new String(deviceNameBuf);
        entity.setDeviceName(name);

        byte[] extra = new byte[8];
        buffer.get(extra);
        return entity;
    }

    /**
     * Multiplies by 0.3048 m per foot; for example, 50 ft and 10 counts give 152.4 m.
     */
    public static float calcDistanceFromFeet(int poolLengthFt, int stepCount) {
        return 0.3048f * poolLengthFt * stepCount;
    }

}
