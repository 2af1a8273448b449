/*
 * Holds one swimming lap read from a binary record. The ByteBuffer constructor decodes the fields
 * in a fixed order and then moves the buffer past a reserved tail, so a caller can build
 * consecutive laps from one buffer. The no-argument constructor and the setters let a lap be
 * filled by hand instead.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SwimLapInfo {

    public static final int BYTE_COUNT = 8;

    /**
     * 每100m的秒数
     */
    public short lapSpeedInSecondPer100m;

    /**
     * 当前圈用时，单位：秒
     */
    public int durationInSecond;

    /**
     * 动作幅
     */
    public short strokes;

    /**
     * 卡路里
     */
    public int calorie;

    /**
     * 泳姿类型 {@link W4SwimSummaryInfo.PoseType}
     */
    public byte poseType;

    /**
     * Consumes 21 bytes: 2 for speed, 4 for duration, 2 for strokes, 4 for calorie, 1 for stroke
     * type, then 8 skipped. The byte order is whatever the caller set on the buffer, and if fewer
     * bytes remain a get throws BufferUnderflowException.
     */
    public W4SwimLapInfo(ByteBuffer byteBuffer) {
        // 固定 始
        lapSpeedInSecondPer100m = byteBuffer.getShort();
        durationInSecond = byteBuffer.getInt();
        strokes = byteBuffer.getShort();
        calorie = byteBuffer.getInt();
        poseType = byteBuffer.get();
        // The 8 bytes are read only to advance the position to the next record, and their contents
        // are discarded.
        byte[] buff = new byte[BYTE_COUNT];
        byteBuffer.get(buff);
        // 固定 止
    }

    public short getLapSpeedInSecondPer100m() {
        return lapSpeedInSecondPer100m;
    }

    public void setLapSpeedInSecondPer100m(short lapSpeedInSecondPer100m) {
        this.lapSpeedInSecondPer100m = lapSpeedInSecondPer100m;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public short getStrokes() {
        return strokes;
    }

    public void setStrokes(short strokes) {
        this.strokes = strokes;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public byte getPoseType() {
        return poseType;
    }

    public void setPoseType(byte poseType) {
        this.poseType = poseType;
    }

    public W4SwimLapInfo() {
        super();
    }

    @Override
    public String toString() {
        return "W4SwimLapInfo{" + "lapSpeedInSecondPer100m=" + lapSpeedInSecondPer100m + ", durationInSecond=" + durationInSecond + ", strokes=" + strokes + ", calorie=" + calorie + ", poseType=" + poseType + '}';
    }
}
