/*
 * Decodes a swim session summary by reading each field in sequence from a ByteBuffer that the
 * caller has positioned and ordered. PoseType holds the stroke codes that the summary and lap
 * records each store in a single byte.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SwimSummaryInfo {

    public static final int BYTE_COUNT = 19;

    public byte version;
    /**
     * 起始时间戳，单位：秒
     */
    public long timestampInSecond;
    /**
     * 总时长 , 单位：秒
     */
    public int totalTimeInSecond;
    /**
     * 在运动刻画时间内减少
     */
    public int movingTimeInSecond;
    /**
     * 卡路里
     */
    public int calorie;

    /**
     * 每100m所需的秒数
     */
    public short speedIn100m;

    /**
     * 泳池长度
     */
    public int poolLengthInMetre;

    /**
     * 组数
     */
    public short lapCount;

    /**
     * 泳姿类型 {@link PoseType}
     */
    public byte poseType;

    /**
     * 手表型号
     */
    public String deviceName;

    public byte originVersion;

    /**
     * Reads 71 bytes in all, and the trailing per-line numbers give each field's width. The final
     * 8 bytes are skipped so the position lands just after the record.
     */
    public W4SwimSummaryInfo(ByteBuffer byteBuffer) {
        version = byteBuffer.get(); // 1
        originVersion = byteBuffer.get(); // 1
        timestampInSecond = byteBuffer.getLong(); // 8
        totalTimeInSecond = byteBuffer.getInt(); // 4
        movingTimeInSecond = byteBuffer.getInt(); // 4
        calorie = byteBuffer.getInt(); // 4
        speedIn100m = byteBuffer.getShort(); // 2
        lapCount = byteBuffer.getShort(); // 2
        // The stored value is divided by 100 with integer division, so a raw 2550 becomes 25 and
        // the fraction is dropped.
        poolLengthInMetre = byteBuffer.getInt() / 100; // 4
        poseType = byteBuffer.get(); // 1
        byte[] bs = new byte[32];
        byteBuffer.get(bs);
        // The name is decoded with the platform default charset and is not trimmed, so zero
        // padding after a short name stays in the string as NUL characters.
        deviceName = new String(bs); // 32
        byte[] buff = new byte[8];
        byteBuffer.get(buff);
    }

    @Override
    public String toString() {
        return "W4SwimSummaryInfo{" + "version=" + version + ", timestampInSecond=" + timestampInSecond + ", totalTimeInSecond=" + totalTimeInSecond + ", calorie=" + calorie + ", speedIn100m=" + speedIn100m + ", poolLengthInMetre=" + poolLengthInMetre + ", lapCount=" + lapCount + ", poseType=" + poseType + ", deviceName='" + deviceName + '\'' + '}';
    }

    /**
     * 泳姿类型
     */
    public static class PoseType {
        /**
         * 自由泳
         */
        public static final short FREE_STYLE = 1;

        /**
         * 蛙泳
         */
        public static final short BREAST_STROKE = 2;

        /**
         * 仰泳
         */
        public static final short BACKSTROKE = 3;

        /**
         * 蝶泳
         */
        public static final short BUTTERFLY_STROKE = 4;
    }

}
