package com.yf.lib.w4.sport.weloop.entity;

import java.nio.ByteBuffer;

/**
 * Reads one 32-byte record in order: two uint8 fields, a uint16, a uint32, then 24 reserved bytes.
 */
public class W4ExAnaerobicInfo {
    /*
     * 最大心率 uint8
     * 训练动作种类数 uint8
     * 总组数 uint16
     * 训练时长 uint32
     * 24字节预留
     */
    // 最大心率 uint8
    public int maxHeart = 0;

    // 动作种类数 uint8
    public int typeCount = 0;

    // 总组数 uint16
    public int groupCount = 0;

    // 训练时长 uint32
    public int trainingTimeInSecond = 0;


    public W4ExAnaerobicInfo(ByteBuffer byteBuffer) {
        maxHeart = byteBuffer.get() & 0xff;
        typeCount = byteBuffer.get() & 0xff;
        groupCount = byteBuffer.getShort() & 0xffff;
        trainingTimeInSecond = byteBuffer.getInt() & 0xffff;
        // Skipping the reserved bytes leaves the buffer positioned at the start of the next
        // record.
        byteBuffer.get(new byte[24]); // 预留24个字节
    }

}
