/*
 * Models one activity segment reported by the device and decodes it from binary form. The
 * ByteBuffer constructor reads a fixed header, splits the remaining bytes into typed data blocks
 * and hands each known block type to a private parser. Each parser fills the matching optional
 * field: extension data, motion samples, pauses, laps, sleep, swim summary or swim laps. Parse
 * order matters, because the extension parser branches on the mode read from the header and the
 * swim-lap parser needs the version byte set by the swim-summary parser. toBuffer writes back only
 * the header, little-endian, without any blocks.
 */
package com.yf.lib.w4.sport;

import android.util.Log;

import com.yf.lib.w4.sport.weloop.entity.W4Extension;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4Label implements Serializable {
    public long timestampInSecond;   //开始计步时间戳
    public int lengthInSecond;       //标签时间
    public int weloopDayInYyyyMmDd;  //Weloop数据所属日
    public byte startTimezoneIn15Minutes;
    public byte endTimezoneIn15Minutes;
    public short mode;   //请参考 Mode.run,sleep,walk....
    public short subMode = 0;  //预留子模式
    public int step;            //所执行模式对应的步数
    public int calorieInSmall;  //卡路里1=0.001
    public int distanceInMeter; //距离，单位米
    public String uuid;         //具体的uuid信息（静态字段的）
    public W4Sleep w4Sleep;     //该模式为睡眠模式下的睡眠数据
    public List<W4LapSpeed> lapSpeeds; //分段的距离和时间
    public byte[] swimSummaryInfoBuffer; //泳姿，距离
    public List<W4SwimLapInfo> w4SwimLapInfos; //所有圈数、泳姿，SWOL
    public int poolLengthInMetre; //泳池距离
    public int poseType;                 //泳姿
    public byte[] swimLapInfosBuffer;
    public List<W4AccInfo> accInfos;
    public List<W4SportPauseInfo> sportPauseInfos;
    public W4Extension w4Extension;
    /**
     * Taken from the first byte of the swim-summary block and passed to the swim-lap decoder; it
     * stays 0 if no summary block was parsed first.
     */
    public byte version;
    public W4SwimSummaryInfo w4SwimSummaryInfo;

    public String deviceName;
    /**
     * Per-instance log tag used by the swim-summary parser.
     */
    public final String TAG = "W4Label";

    public W4Label() {

    }

    /**
     * Reads the header in whatever byte order the caller set on the buffer, while toBuffer writes
     * little-endian, so the two match only if the caller uses that order.
     */
    public W4Label(ByteBuffer buffer) {
        W4Parser.setDebug(true);
        timestampInSecond = buffer.getLong();
        lengthInSecond = buffer.getInt();
        startTimezoneIn15Minutes = buffer.get();
        endTimezoneIn15Minutes = buffer.get();
        mode = buffer.getShort();
        step = buffer.getInt();
        calorieInSmall = buffer.getInt();
        // The wire value is divided by 100 and rounded, e.g. 12345 reads as 123 and 12350 rounds
        // to 124.
        distanceInMeter = Math.round(buffer.getInt() / 100.f);
        weloopDayInYyyyMmDd = buffer.getInt();
        // Everything after the header is copied out and split into typed blocks.
        byte[] buff = new byte[buffer.remaining()];
        buffer.get(buff);
        // 按数据块类型分发解析
        for (W4DataBlock block : W4DataBlock.parse(buff)) {
            // Block type codes select the parser, and unknown types are skipped. If a type
            // repeats, the later block replaces the earlier result, since each parser assigns a
            // new object or list.
            switch (block.itemType) {
                case 88:
                    parseExtensionInfo(block.data);
                    break;
                case 92:
                    parseACCInfo(block.data);
                    break;
                case 113:
                    parsePauseInfo(block.data);
                    break;
                case 110:
                    parseLapSpeed(block.data);
                    break;
                case 93:
                    parseSleep(block.data);
                    break;
                case 112:
                    parseSwimSummary(block.data);
                    break;
                case 111:
                    parseSwimLaps(block.data);
                    break;
                default:
                    break;
            }
        }
    }

    private void parseExtensionInfo(byte[] data) {
        // Null or empty data leaves w4Extension null.
        if (data == null || data.length == 0) {
            return;
        }
        w4Extension = new W4Extension();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The layout depends on mode. Each known layout reads 32 bytes including reserved padding,
        // and a shorter block throws BufferUnderflowException. Any other mode leaves an empty
        // W4Extension.
        switch (mode) {
            case Mode.upstairs:
                short floors = buffer.getShort();
                // Two bytes of floors followed by 30 reserved bytes.
                byte[] reserve = new byte[30];
                buffer.get(reserve);
                w4Extension.setFloors(floors);
                break;
            case Mode.runTraining:
            case Mode.riding:
            case Mode.swimming:
                // Reads four bytes but keeps only the low 16 bits, e.g. 0x00012345 becomes 0x2345,
                // i.e. 9029 seconds.
                int trainingTimeInSecond = buffer.getInt() & 0xffff;
                byte[] reserves = new byte[28];
                buffer.get(reserves);
                w4Extension.setTrainingTimeInSecond(trainingTimeInSecond);
                break;
            case Mode.anaerobic:
                // 1 + 1 + 2 + 4 bytes of values followed by 24 reserved bytes, 32 in all; the time
                // field is again cut to its low 16 bits.
                int maxHeart = buffer.get() & 0xff;
                int typeCount = buffer.get() & 0xff;
                // The 2-byte group count is read as unsigned 16-bit.
                int groupCount = buffer.getShort() & 0xffff;
                int anaerobicTimeInSecond = buffer.getInt() & 0xffff;
                byte[] reservess = new byte[24];
                buffer.get(reservess);
                w4Extension.setMaxHeart(maxHeart);
                w4Extension.setTypeCount(typeCount);
                w4Extension.setGroupCount(groupCount);
                w4Extension.setTrainingTimeInSecond(anaerobicTimeInSecond);
                break;
            default:
                break;
        }
    }

    /**
     * 将头部字段写入32字节的小端缓冲区
     *
     * @return byte[]
     */
    public byte[] toBuffer() {
        // 8 + 4 + 1 + 1 + 2 + 4 + 4 + 4 + 4 = 32 bytes, written in the same order the ByteBuffer
        // constructor reads them; no data blocks are written.
        ByteBuffer buffer = ByteBuffer.allocate(32);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(timestampInSecond);
        buffer.putInt(lengthInSecond);
        buffer.put(startTimezoneIn15Minutes);
        buffer.put(endTimezoneIn15Minutes);
        buffer.putShort(mode);
        buffer.putInt(step);
        buffer.putInt(calorieInSmall);
        // Scales whole meters back to the wire unit, so a decode-encode round trip loses the
        // remainder, e.g. 12345 becomes 123 and is written as 12300. Values above about 21 million
        // overflow int.
        buffer.putInt(distanceInMeter * 100);
        buffer.putInt(weloopDayInYyyyMmDd);
        return buffer.array();
    }


    private void parseSwimSummary(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        Log.e(TAG, "original swimSummary buff length = " + data.length);
        // The raw block is kept alongside the decoded summary, and its first byte is stored as
        // version before decoding.
        swimSummaryInfoBuffer = data;
        version = swimSummaryInfoBuffer[0];
        // If decoding yields null or no bytes, the pool length, pose type, summary and device name
        // keep their previous values.
        byte[] dataSummary = W4Parser.doParseSwimSummary(data, data.length);
        if (dataSummary != null && dataSummary.length != 0) {
            Log.e(TAG, "doParseSwimSummary buff length = " + dataSummary.length);
            ByteBuffer buffer = ByteBuffer.wrap(dataSummary);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            W4SwimSummaryInfo summaryInfo = new W4SwimSummaryInfo(buffer);
            poolLengthInMetre = summaryInfo.poolLengthInMetre;
            poseType = summaryInfo.poseType;
            w4SwimSummaryInfo = summaryInfo;
            deviceName = summaryInfo.deviceName;
        }
    }

    private void parseSwimLaps(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        swimLapInfosBuffer = data;
        // Depends on version set by parseSwimSummary; if the lap block precedes the summary block
        // in the data, version is still 0 here.
        byte[] dataSummary = W4Parser.doParseSwimLapInfos(data, data.length, version);
        ByteBuffer buffer = ByteBuffer.wrap(dataSummary);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        w4SwimLapInfos = new ArrayList<>();
        // Each W4SwimLapInfo consumes its own bytes, and the loop ends when none remain.
        while (buffer.hasRemaining()) {
            W4SwimLapInfo lapInfo = new W4SwimLapInfo(buffer);
            w4SwimLapInfos.add(lapInfo);
        }
    }

    private void parseACCInfo(byte[] data) {
        // There is no empty check here, unlike the swim parsers; empty data simply yields an empty
        // list.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        accInfos = new ArrayList<>();
        while (buffer.hasRemaining()) {
            W4AccInfo accInfo = new W4AccInfo(buffer);
            accInfos.add(accInfo);
        }
    }

    private void parsePauseInfo(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        sportPauseInfos = new ArrayList<>();
        while (buffer.hasRemaining()) {
            W4SportPauseInfo info = new W4SportPauseInfo(buffer);
            sportPauseInfos.add(info);
        }
    }

    private void parseLapSpeed(byte[] data) {
        // Each W4LapSpeed takes two ints, so the block is read as consecutive 8-byte lap records
        // until it is exhausted.
        lapSpeeds = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            W4LapSpeed speed = new W4LapSpeed(buffer);
            lapSpeeds.add(speed);
        }
    }

    private void parseSleep(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // A W4Sleep header is read first. All remaining bytes are then read as curve items into a
        // fresh list assigned to w4Sleep.curve.
        w4Sleep = new W4Sleep(buffer, true);
        w4Sleep.curve = new ArrayList<>();
        while (buffer.hasRemaining()) {
            W4SleepCurveItem curve = new W4SleepCurveItem(buffer);
            w4Sleep.curve.add(curve);
        }
    }

    @Override
    public String toString() {
        return "W4Label{" +
                "timestampInSecond=" + timestampInSecond +
                ", lengthInSecond=" + lengthInSecond +
                ", weloopDayInYyyyMmDd=" + weloopDayInYyyyMmDd +
                ", startTimezoneIn15Minutes=" + startTimezoneIn15Minutes +
                ", endTimezoneIn15Minutes=" + endTimezoneIn15Minutes +
                ", mode=" + mode +
                ", subMode=" + subMode +
                ", step=" + step +
                ", calorieInSmall=" + calorieInSmall +
                ", distanceInMeter=" + distanceInMeter +
                ", uuid='" + uuid + '\'' +
                ", w4Sleep=" + w4Sleep +
                ", lapSpeeds=" + lapSpeeds +
                ", w4SwimLapInfos=" + w4SwimLapInfos +
                ", poolLengthInMetre=" + poolLengthInMetre +
                ", poseType=" + poseType +
                '}';
    }

    /**
     * Codes stored in mode; parseExtensionInfo switches on upstairs, runTraining, riding, swimming
     * and anaerobic.
     */
    public static class Mode {
        public static final short takeOff = 1;
        public static final short sleep = 2;
        public static final short walk = 3;
        public static final short run = 4;
        public static final short lightExercise = 5;
        public static final short exercise = 6;
        public static final short fastWalk = 7;
        public static final short runTraining = 8;
        public static final short riding = 9;
        public static final short swimming = 10;
        public static final short upstairs = 11;
        public static final short anaerobic = 12;
    }

    /**
     * An 11-byte record (8 + 2 + 1) that writeTo emits in the same order the constructor reads it,
     * using the buffer's current byte order.
     */
    private static class W4SleepCurveTimestampItem {

        public long timestamp;
        public short length;
        public byte sleepType;

        public static final int BYTE_COUNT = 11;

        public W4SleepCurveTimestampItem(ByteBuffer buffer) {
            timestamp = buffer.getLong();
            length = buffer.getShort();
            sleepType = buffer.get();
        }

        public void writeTo(ByteBuffer buffer) {
            buffer.putLong(timestamp);
            buffer.putShort(length);
            buffer.put(sleepType);
        }
    }

}
