/*
 * Builds a W4ActivityEntity from a swim summary block. The raw block is first passed through
 * W4Parser.doParseSwimSummary. The result is read as a little-endian sequence: start time, span,
 * durations, calorie, pace, lap count, pool length with a unit flag, device name. Pool length and
 * lap count then give the total distance.
 */
package com.yf.lib.w4.sport.sportparser;

import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4DataBlock;
import com.yf.lib.w4.sport.W4Parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ModeSwimUnpack {

    public static W4ActivityEntity unpackSwim(W4DataBlock dataBlock) {
        W4ActivityEntity activityEntity = new W4ActivityEntity();
        // Read before parsing, so the block must hold at least one byte; if parsing yields null,
        // only this version is set.
        activityEntity.setVersion(dataBlock.data[0]);
        byte[] cleanData = W4Parser.doParseSwimSummary(dataBlock.data, dataBlock.dataLength);
        if (cleanData == null) {
            return activityEntity;
        }
        ByteBuffer byteBuffer;
        // Always 0 here, so the start timestamp is stored unchanged.
        long timeZone = 0;
        byteBuffer = ByteBuffer.wrap(cleanData, 0, cleanData.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.get();//version
        activityEntity.setOldVersion(byteBuffer.get());

        activityEntity.setStartTimestampInSecond(byteBuffer.getLong() + timeZone);
        // The 4-byte field after the start time is the span added to it to give the end time.
        activityEntity.setEndTimestampInSecond(activityEntity.getStartTimestampInSecond() + byteBuffer.getInt());

        activityEntity.setSportDurationInSecond(byteBuffer.getInt());
        activityEntity.setCalorieInSmallCal(byteBuffer.getInt());
        // The masks read these 2-byte fields as unsigned 16-bit values.
        activityEntity.setPaceInsSecondPerKm(byteBuffer.getShort() & 0XFFFF);

        activityEntity.setLapCount(byteBuffer.getShort() & 0XFFFF);

        // Raw pool length, read as an int and widened to float; its unit depends on the high bit
        // of the next byte.
        float ftt = byteBuffer.getInt();
        byte b = byteBuffer.get();// high bit: pool length in feet, low 4 bits: pose type
        if ((b & 0xff) >> 7 == 1) {
            activityEntity.setPoolLengthInFt(true);
            // Feet to metres, e.g. 25 ft gives 7.62 m and a lap distance of 762 cm.
            float dist = ftt * 0.3048f;
            activityEntity.setPoolLengthInMeter(dist);
            activityEntity.setLapDistanceInCm((int) (dist * 100));
        } else {
            // Otherwise the value is in centimetres, e.g. 2500 gives 25 m and 2500 cm.
            activityEntity.setPoolLengthInMeter((float) ftt / 100);
            activityEntity.setLapDistanceInCm((int) ftt);
        }
        float pl = activityEntity.getPoolLengthInMeter();
        int lc = activityEntity.getLapCount();
        // Total distance is pool length times lap count, e.g. 25 m × 40 laps = 1000 m.
        activityEntity.setDistanceInMeter(pl * lc);

        activityEntity.setPoseType(b & 0xf);
        byte[] deviceName = new byte[32];
        byteBuffer.get(deviceName);
        // Decoded with the platform default charset; any zero padding in the 32 bytes stays in the
        // string as NUL characters.
        activityEntity.setDeviceName(new String(deviceName));
        byteBuffer.get(new byte[8]);
        return activityEntity;
    }

    /**
     * Converts a pool length in feet to metres and multiplies by the lap count, e.g. 25 ft and 4
     * laps give 30.48 m.
     */
    public static float getDistanceInMeter(float ft, int count) {
        return ft * 0.3048f * count;
    }
}
