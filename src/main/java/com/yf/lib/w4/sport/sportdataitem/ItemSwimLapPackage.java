/*
 * Decodes pool-swim lap data. W4Parser.doParseSwimLapInfos first turns the raw block and the pool
 * length into a byte array, which is then read as little-endian records. unpack builds
 * W4SwimLapInfo objects from the buffer. The other two methods read the same 21-byte layout into
 * W4LapSpeedEntity objects: pace, duration, stroke count, calorie, pose type and 8 skipped bytes.
 */
package com.yf.lib.w4.sport.sportdataitem;

import com.yf.lib.w4.sport.W4DataBlock;
import com.yf.lib.w4.sport.W4LapSpeedEntity;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4SwimLapInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据项：泳池圈速
 * in： YfSwimLapInfo
 * out：W4LapSpeedEntity
 *
 */
public class ItemSwimLapPackage {

    public static List<W4SwimLapInfo> unpack(W4DataBlock dataBlock, int poolLength) {
        // The pool length is narrowed to a byte, so values above 127 wrap to negative before they
        // reach the parser.
        byte[] cleanData = W4Parser.doParseSwimLapInfos(dataBlock.data, dataBlock.dataLength, (byte)poolLength);

        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.wrap(cleanData, 0, cleanData.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4SwimLapInfo> lapSpeedEntityList = new ArrayList<>();

        // Each loop step relies on the W4SwimLapInfo constructor reading from the shared buffer.
        while (byteBuffer.remaining() >= 8) {
            W4SwimLapInfo lapInfo = new W4SwimLapInfo(byteBuffer);
            lapSpeedEntityList.add(lapInfo);
        }
        return lapSpeedEntityList;
    }


    public static List<W4LapSpeedEntity> unpackSwimLap(W4DataBlock dataBlock, int poolLength) {
        byte[] cleanData = W4Parser.doParseSwimLapInfos(dataBlock.data, dataBlock.dataLength, (byte)poolLength);

        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.wrap(cleanData, 0, cleanData.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4LapSpeedEntity> lapSpeedEntityList = new ArrayList<>();

        // Each entry reads 21 bytes while the loop only checks for 8, so a remainder of 8 to 20
        // bytes throws BufferUnderflowException.
        while (byteBuffer.remaining() >= 8) {
            W4LapSpeedEntity lapEntity = new W4LapSpeedEntity();
            // Pace, stroke count and pose type are read signed, without the masks used in
            // ItemLapPackage, so values above the signed range come out negative.
            lapEntity.setPace(byteBuffer.getShort());
            lapEntity.setDurationInSecond(byteBuffer.getInt());
            lapEntity.setShakeCount(byteBuffer.getShort());
            lapEntity.setCalorieInCal(byteBuffer.getInt());
            lapEntity.setPoseType(byteBuffer.get());
            byteBuffer.get(new byte[8]);
            lapSpeedEntityList.add(lapEntity);
        }

        return lapSpeedEntityList;
    }

    /**
     * Returns null for a null or empty array instead of an empty list.
     */
    public static List<W4LapSpeedEntity> unpackSwimLapInOriData(byte[] orgdata, byte mgmlength) {
        if(null == orgdata || 0 == orgdata.length) return null;
        byte[] cleanData = W4Parser.doParseSwimLapInfos(orgdata,orgdata.length, mgmlength);
        ByteBuffer byteBuffer = ByteBuffer.wrap(cleanData);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4LapSpeedEntity> lapSpeedEntityList = new ArrayList<>();
        // Reads until no bytes remain, so the parsed data should be a whole number of 21-byte
        // entries.
        while (byteBuffer.hasRemaining()) {
            W4LapSpeedEntity lapSpeedEntity = new W4LapSpeedEntity();
            lapSpeedEntity.setPace(byteBuffer.getShort());
            lapSpeedEntity.setDurationInSecond(byteBuffer.getInt());
            lapSpeedEntity.setShakeCount(byteBuffer.getShort());
            lapSpeedEntity.setCalorieInCal(byteBuffer.getInt());
            lapSpeedEntity.setPoseType(byteBuffer.get());
            byteBuffer.get(new byte[8]);
            lapSpeedEntityList.add(lapSpeedEntity);
        }

        return lapSpeedEntityList;
    }


}
