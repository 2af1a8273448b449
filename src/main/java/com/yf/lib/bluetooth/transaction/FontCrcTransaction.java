/*
 * Checks the font files stored on a device against fixed CRCs and rewrites the parts that differ.
 * start() asks for whole-file CRCs. If they differ, the first mismatched file is chosen and its
 * per-block CRCs are read with range commands and compared with FONT_CRCS or GBK_CRCS. Then the
 * first differing 0x4000 block, or the whole second file, is announced with a chunk command and
 * streamed in 400-byte frames, one per device acknowledgement. After the last frame the file CRCs
 * are queried again, so repair goes one round at a time. The state field tells handleResponse how
 * to read each reply, and a 60-second worker timer, rearmed at each send, ends the transaction
 * with a timeout error.
 */
package com.yf.lib.bluetooth.transaction;

import android.util.Log;

import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.model.BytePayload;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.bluetooth.protocol.callback.ControlListener;
import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.util.WorkerHandler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FontCrcTransaction extends DeviceTransaction {
    private static final String TAG = "c";
    /**
     * Lengths of the two font areas: 0x3b7c0 is 14 full 0x4000 blocks plus 0x37c0, the 15 blocks
     * covered by FONT_CRCS, and 0xa34c (41804) is the length requested when the whole second file
     * is rewritten.
     */
    private static final int[] FONT_AREA_LENGTHS = {
            0x3b7c0,
            0xa34c
    };
    private final int stepOne = 1;
    private final int stepFour = 4;
    private final int stepThree = 3;
    private final int stepTwo = 2;
    private final int stepFive = 5;
    private final int stepSix = 6;
    private final int stepSeven = 7;
    private final int stepEight = 8;
    private final int stepNine = 9;
    private final int stepTen = 10;
    private final int stepEleven = 11;
    private final int stepTwelve = 12;
    private final int stepThirteen = 13;
    private final int stepFourteen = 14;
    private final int stepFifteen = 15;
    private final int stepSixteen = 16;
    /**
     * Block CRCs reported by the device for the first file: indexes 0-7 come from the first range
     * reply and 8-14 from the second.
     */
    private int[] deviceFontCrcs;
    /**
     * Expected CRC of each of the 15 blocks of the first file, kept as signed 16-bit values so
     * they equal the sign-extended shorts parsed from the device replies.
     */
    private static final int[] FONT_CRCS = {
            639,
            -26847,
            -10512,
            -19413,
            13397,
            -3405,
            21175,
            12796,
            -19067,
            11120,
            5001,
            -16625,
            -12348,
            -32455,
            24756

    };

    /**
     * Device block CRCs for the third file, filled eight at a time from pages A to C and five at a
     * time from page D.
     */
    private int[] deviceGbkCrcs;
    /**
     * Expected CRC of each of the 29 blocks of the third file, compared index by index with
     * deviceGbkCrcs in sendMismatchedGbkBlock.
     */
    private static final int[] GBK_CRCS = {
            24018,
            -9928,
            -22116,
            11368,
            22495,
            -32262,
            -18867,
            -9540,
            -28,
            29678,
            -6761,
            15187,
            27712,
            12733,
            22198,
            4866,
            -5627,
            2350,
            5708,
            28815,
            18010,
            -1883,
            -15426,
            16494,
            14215,
            -138,
            18968,
            -31558,
            23203
    };
    //字库文件的固定CRC
    private final short firstFileCrc = (short) 0x2970;
    /**
     * Expected whole-file CRCs of the second and third files; together with firstFileCrc they are
     * compared against crcs by detectIndexArea, isAllCrcMatched and refreshProgress.
     */
    private final short secondFileCrc = (short) 0x701c;
    private final short thirdFileCrc = (short) 0x33f3;

    /**
     * Sum of the two font area lengths (0x3b7c0 + 0xa34c = 285452); refreshProgress adds 0x70c00
     * to it when the device reports a third file.
     */
    private int baseTotalLength = 0x45b0c;
    private int fullTotalLength = 0xb670c;
    private final int packetInterval = 20;
    private final int commandInterval = 20;
    /**
     * Largest frame sendNextFrame sends; a 0x4000 block goes out as 40 frames of 400 bytes and a
     * last frame of 384.
     */
    private final int maxFrameLength = 400;
    private final int blockSize = 0x4000;
    /**
     * One past the index of the font block last examined by sendMismatchedFontBlock, so
     * refreshProgress treats m_i - 1 as the block being sent.
     */
    private int m_i = 0;
    /**
     * Holds the file CRCs from parseFileCrcs, but parseFontCrcs replaces it with block CRCs, so
     * after a font range reply every check that reads it sees those block values.
     */
    private short[] crcs;
    private final BytePayload firmwareSource;
    /**
     * Copy of the selected file; block copies move its position, and for the second file it is
     * also the stream sendNextFrame reads.
     */
    private ByteBuffer firmware;
    /**
     * File chosen by detectIndexArea (0, 1 or 2); it is also written into every chunk command.
     */
    private byte indexArea;
    /**
     * Bytes still to stream: one block for the first and third files, or the whole second file.
     */
    private ByteBuffer pendingData;
    private ByteBuffer commandBuffer;
    /**
     * Worker that runs timeoutTask; scheduleTimeout posts it here and cancelTimeout removes it.
     */
    private WorkerHandler handler;
    private int firmwareLength;
    private ControlListener callback;
    private int currentOffset = 0;
    int progress = 0;

    private boolean isLastFrame;
    /**
     * Same role as m_i, for the third file's blocks.
     */
    private int m_offsetA;
    private int m_offsetB;
    /**
     * Current step; handleResponse switches on it to decide how to read the next reply.
     */
    private int state;  // 状态
    /**
     * Timeout delay in milliseconds, 60000.
     */
    private int timeoutCode;

    /**
     * The 60-second timeout is armed here at construction, so it counts from creation rather than
     * from start(); the device CRC arrays are sized to the 15 and 29 entries of the expected
     * tables.
     */
    public FontCrcTransaction(BytePayload firmwareSource, ControlListener listener) {
        deviceFontCrcs = new int[15];
        deviceGbkCrcs = new int[29];
        m_offsetA = 0;
        m_offsetB = 0;
        isLastFrame = false;
        m_i = 0;
        currentOffset = 0;
        progress = 0;
        timeoutCode = 60 * 1 * 1000;
        this.firmwareSource = firmwareSource;
        callback = listener;
        firmware = null;
        handler = WorkerHandler.create("checkfont");
        scheduleTimeout();
    }

    @Override
    public void handleResponse(byte[] data, Object... args) {
        // Every reply first stops the pending timeout; each branch that sends something rearms it,
        // so a branch that sends nothing leaves no timer running.
        cancelTimeout();
        // This value selects the reply type: 0x41 carries file CRCs, 0x40 block CRCs and 0x42 a
        // chunk acknowledgement.
        int sequence = PacketUtils.getVersion(data);
        switch (state) {
            case stepFive:
                if (sequence == 0x41) {
                    crcs = parseFileCrcs(data);
                    for (int m = 0; m < crcs.length; m++) {
                        Log.i(TAG, "bin file crc = " + crcs[m]);
                    }

                    // Three CRCs must all match, while two CRCs need only the first two to match;
                    // on a match onStatus(1) reports that the files were intact at the first
                    // check.
                    if (isAllCrcMatched()) {   //CRC都和默认的对比下是否匹配
                        cancelTimeout();
                        callback.onStatus(1);   //回调
                        complete();
                    } else {
                        callback.onRepairStart();  //回调
                        // detectIndexArea picks the first mismatched file and its data is loaded
                        // before checkIndexArea, which either reads block CRCs or, for the second
                        // file, starts the rewrite.
                        indexArea = detectIndexArea(); //检测字库所在的不同bin文件的bin类型
                        loadFirmware(indexArea);      //加载字库数据到缓冲区
                        checkIndexArea();
                    }
                }
                break;
            case stepSix:
                if (sequence == 0x40) {
                    short[] rangeString2CRC2Array = parseFontCrcs(data);
                    for (int i = 0; i < 8; i++) {
                        deviceFontCrcs[i] = rangeString2CRC2Array[i];
                    }
                }
                // The next range is sent even when the reply was not 0x40; it covers the rest of
                // the first area, 0x1b7c0 bytes, which gives seven more block CRCs.
                sendPacket(buildRangeCommand(0x20000, 0x1b7c0, 0x4000));  //范围校验
                scheduleTimeout();
                state = stepSeven;
                break;
            case stepSeven:
                if (sequence == 0x40) {
                    short[] rangeString2CRC2Array = parseFontCrcs(data);
                    for (int i = 0; i < 7; i++) {
                        deviceFontCrcs[i + 8] = rangeString2CRC2Array[i];
                    }
                    for (int index = 0; index < 15; index++) {
                        Log.e("zhangsan = ", "" + deviceFontCrcs[index]);
                    }
                }
                // The state is set to stepEight before the scan so the check below can tell
                // whether sendMismatchedFontBlock moved it to stepTen; if no block differed, only
                // the timer is rearmed.
                state = stepEight;
                sendMismatchedFontBlock();
                if (state == stepEight) {
                    scheduleTimeout();
                }
                break;
            case stepEight:
                // A 0x42 reply with 1 in byte 2 is taken as the device accepting the data; the
                // file CRCs are then queried again to decide whether another round is needed.
                if (sequence == 0x42 && data[2] == 1) {
                    requestGbkFileCrc();
                }
                break;
            case stepTen:   //发送下一帧的字库
                // Each acknowledged frame releases the next one; after the last frame the state
                // returns to stepEight, where the next acknowledgement triggers the file CRC
                // query.
                if (sequence == 0x42 && data[2] == 1) {
                    sendNextFrame();
                    if (isLastFrame)
                        state = stepEight;
                }
                break;

            case stepEleven:  //发送下一帧的字库
                // Used for the whole second file; frames flow exactly as in stepTen.
                if (sequence == 0x42 && data[2] == 1) {
                    sendNextFrame();
                    if (isLastFrame)
                        state = stepEight;
                }
                break;

            // Page A supplies CRCs 0-7 of the third file, and each page reply triggers the request
            // for the next page.
            case stepTwelve:
                if (sequence == 0x40) {
                    int[] crcArrayOne = parseCrcValues(data);
                    for (int i = 0; i < crcArrayOne.length; i++) {
                        deviceGbkCrcs[i] = crcArrayOne[i];
                    }
                    requestCrcPageB();  //去请求CrcPageB
                }
                break;

            case stepThirteen:
                if (sequence == 0x40) {
                    int[] crcPageBValues = parseCrcValues(data);
                    for (int i = 0; i < crcPageBValues.length; i++) {
                        deviceGbkCrcs[i + 8] = crcPageBValues[i];
                    }
                    requestCrcPageC();
                }
                break;

            case stepFourteen:
                if (sequence == 0x40) {
                    int[] crcPageCValues = parseCrcValues(data);
                    for (int i = 0; i < crcPageCValues.length; i++) {
                        deviceGbkCrcs[i + 16] = crcPageCValues[i];
                    }
                    requestCrcPageD();
                }
                break;

            case stepFifteen:
                if (sequence == 0x40) {
                    int[] crcPageDValues = parseCrcValues(data);
                    // Page D covers 0x10c00 bytes, so its 12-byte reply yields five CRCs, which
                    // fill indexes 24-28.
                    for (int i = 0; i < crcPageDValues.length; i++) {
                        deviceGbkCrcs[i + 24] = crcPageDValues[i];
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < deviceGbkCrcs.length; k++) {
                    sb.append(deviceGbkCrcs[k] + ", ");
                }
                StringBuilder sbBin = new StringBuilder();
                for (int k = 0; k < GBK_CRCS.length; k++) {
                    sbBin.append(GBK_CRCS[k] + ", ");
                }
                Log.e(TAG, " device all gbk bin crc is " + sb.toString());
                Log.e(TAG, " gbk bin all gbk bin crc is " + sbBin.toString());

                // If no block differed, the state stays stepFifteen and only the timer is rearmed.
                sendMismatchedGbkBlock();
                if (state == stepFifteen) {
                    scheduleTimeout();
                }
                break;
            case stepSixteen:
                // Same checks as stepFive, but a match here comes after a repair round and is
                // reported as onStatus(0).
                if (sequence == 0x41) {
                    crcs = parseFileCrcs(data);
                    for (int m = 0; m < crcs.length; m++) {
                        Log.i(TAG, "bin file crc = " + crcs[m]);
                    }

                    if (isAllCrcMatched()) {   //CRC都和默认的对比下是否匹配
                        cancelTimeout();
                        callback.onStatus(0);   //回调
                        complete();
                    } else {
                        callback.onRepairStart();  //回调
                        indexArea = detectIndexArea(); //检测字库所在的不同bin文件的bin类型
                        loadFirmware(indexArea);      //加载字库数据到缓冲区
                        checkIndexArea();
                    }
                }
                break;
        }
    }

    /**
     * Starts the block-level check for the chosen file: file 0 reads block CRCs over two range
     * requests, file 1 is rewritten whole, and any other value reads the third file's CRCs in four
     * pages.
     */
    private void checkIndexArea() {
        Log.i(TAG, " check Sum Crc indexArea = " + indexArea);
        if (indexArea == 0) {
            sendPacket(buildRangeCommand(0, 0x20000, 0x4000));  //范围校验0字库
            scheduleTimeout();
            state = stepSix;
        } else if (indexArea == 1) {   //字库1
            // Requests 41804 bytes (0xa34c) from offset 0, the whole second file in one chunk;
            // loading the file again rewinds firmware, which then serves as the frame stream.
            byte[] chunkCommandBytes = buildChunkCommand((byte) 1, 0, 41804);
            loadFirmware((byte) 1);
            pendingData = firmware;
            sendPacket(chunkCommandBytes);
            scheduleTimeout();
            state = stepEleven;
        } else {
            requestCrcPageA();
        }
    }

    /**
     * Pages A-D start at 0x88000 and step by 0x20000; the first three cover eight 0x4000 blocks
     * each and page D covers 0x10c00 bytes, or five blocks, 29 in all.
     */
    private void requestCrcPageA() {
        sendPacket(buildRangeCommand(0x88000, 0x20000, 0x4000));
        scheduleTimeout();
        state = stepTwelve;
    }

    private void requestCrcPageB() {

        sendPacket(buildRangeCommand(0xa8000, 0x20000, 0x4000));
        scheduleTimeout();
        state = stepThirteen;
    }

    private void requestCrcPageC() {
        sendPacket(buildRangeCommand(0xc8000, 0x20000, 0x4000));
        scheduleTimeout();
        state = stepFourteen;
    }

    private void requestCrcPageD() {
        sendPacket(buildRangeCommand(0xe8000, (0x10c00), 0x4000));
        scheduleTimeout();
        state = stepFifteen;
    }

    /**
     * Reads little-endian shorts from byte 2 on and sign-extends them into ints: a 12-byte reply
     * holds five values and any other length is read as eight.
     */
    private int[] parseCrcValues(byte[] value) {
        ByteBuffer wrap = ByteBuffer.wrap(value);
        wrap.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        Log.e(TAG, " getCrcValue buffer length = " + wrap.capacity());
        int[] crcValue = null;
        if (value.length == 12) {
            crcValue = new int[5];
        } else {
            crcValue = new int[8];
        }
        for (int i = 0; i < crcValue.length; i++) {
            crcValue[i] = wrap.getShort(2 + i * 2);
        }

        return crcValue;
    }

    /**
     * Begins with the whole-file CRC query; every later step is driven by handleResponse.
     */
    @Override
    public void start() {
        requestFileCrc();
    }

    private void requestFileCrc() {
        sendPacket(buildCrcQuery());  //获取设备当前的crc 校验和
        scheduleTimeout();
        // 5 is the value of stepFive.
        state = 5;   //步骤
    }

    private void requestGbkFileCrc() {
        sendPacket(buildCrcQuery());  //获取设备当前的crc 校验和
        scheduleTimeout();
        state = stepSixteen;   //步骤
    }

    /**
     * Two bytes, 0xa5 then 0x41; the byte order setting has no effect on single bytes.
     */
    public byte[] buildCrcQuery() {
        commandBuffer = ByteBuffer.allocate(2);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) 0xa5);
        commandBuffer.put((byte) 0x41);
        return commandBuffer.array();
    }

    /**
     * Replies longer than six bytes hold three CRCs at bytes 2, 4 and 6, and shorter ones hold two
     * at bytes 2 and 4, all little-endian; the result is also stored in crcs.
     */
    private short[] parseFileCrcs(byte[] pPacket) {
        Log.i(TAG, " getAllFontFileCrc  value length = " + pPacket.length);
        ByteBuffer wrap = ByteBuffer.wrap(pPacket);
        wrap.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (pPacket.length > 6) {
            crcs = new short[3];
            crcs[0] = wrap.getShort(2);
            crcs[1] = wrap.getShort(4);
            crcs[2] = wrap.getShort(6);
        } else {
            crcs = new short[2];
            crcs[0] = wrap.getShort(2);
            crcs[1] = wrap.getShort(4);
        }
        return crcs;
    }

    /**
     * A 16-byte reply holds seven block CRCs and any other length is read as eight, starting at
     * byte 2; the array also replaces crcs.
     */
    private short[] parseFontCrcs(byte[] value) {
        ByteBuffer wrap = ByteBuffer.wrap(value);
        wrap.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (value.length == 16) {
            crcs = new short[7];
        } else {
            crcs = new short[8];
        }
        for (int i = 0; i < crcs.length; i++) {
            crcs[i] = wrap.getShort(2 + i * 2);

        }

        return crcs;
    }

    /**
     * Checks the files in order, so the first mismatch wins: {0x2970, 0x0000} gives 1, a differing
     * first CRC gives 0 whatever follows, and three matching CRCs fall back to 0.
     */
    private byte detectIndexArea() {   //返回最有可能检测到的bin类型
        byte index = 0;
        if (crcs[0] != firstFileCrc) { //compare crc
            return index;
        } else if (crcs[1] != secondFileCrc) {
            index = (byte) 1;
        } else if (crcs.length > 2 && crcs[2] != thirdFileCrc) {
            index = (byte) 2;
        } else if (crcs.length > 2) {
            index = (byte) 0;
        }

        return index;
    }


    /**
     * Index 0 and 1 pick the first and second files and any other value picks the third; the bytes
     * are copied into a new buffer that is rewound to position 0.
     */
    private void loadFirmware(byte index) {   //加载bin字库文件 --->buff
        byte[] firmwareBytes;
        if (index == 0) {
            firmwareBytes = firmwareSource.getFirst();
        } else if (index == 1) {
            firmwareBytes = firmwareSource.getSecond();
        } else {
            firmwareBytes = firmwareSource.getThird();
        }

        firmwareLength = firmwareBytes.length;
        firmware = ByteBuffer.allocate(firmwareLength);
        firmware.put(firmwareBytes);
        ((Buffer) firmware).position(0);
    }


    /**
     * Takes up to 400 bytes from pendingData, and a remainder of 400 or less marks the last frame.
     * For example, the 41804-byte second file goes out as 104 full frames and a last frame of 204
     * bytes.
     */
    private void sendNextFrame() {
        ByteBuffer buffer = pendingData;
        byte[] frame;
        if (buffer.remaining() > maxFrameLength) {
            frame = new byte[maxFrameLength];
            isLastFrame = false;
        } else {
            frame = new byte[buffer.remaining()];
            isLastFrame = true;
        }
        buffer.get(frame);
        sendCommand(frame, packetInterval);
        scheduleTimeout();
        Log.e("zhangsan", "last frame：" + isLastFrame);
        refreshProgress(frame.length);
    }

    /**
     * Rebuilds progress from block indexes on each call, so the reported value advances by whole
     * blocks. Example with two file CRCs, the first mismatched, the second matching and m_i = 3:
     * progress = 2 * 0x4000 + 0xa34c = 74572 of 285452.
     */
    private void refreshProgress(int frameSize) {
        int fontIndex = m_i - 1 <= 0 ? 0 : m_i - 1;
        int gbkBlockIndex = m_offsetA - 1 <= 0 ? 0 : m_offsetA - 1;
        int totalLength = baseTotalLength;
        if (crcs[0] != firstFileCrc) {
            progress = fontIndex * 0x4000;
        } else {
            progress = 0x3b7c0;
        }

        progress += (crcs[1] == secondFileCrc) ? 0xa34c : 0;
        // A third CRC adds the third file's 0x70c00 bytes to the total, and a matching third file
        // counts all of them as done.
        if (crcs.length > 2) {
            totalLength += 0x70c00;
            if (crcs[2] != thirdFileCrc) {
                progress += gbkBlockIndex * 0x4000;
            } else {
                progress += 0x70c00;
            }
        }
        Log.e(TAG, "  refreshProgress  Total length = " + totalLength + ", current progress = " + progress);
        callback.onProgress(totalLength, progress);
        progress += frameSize;
    }


    /**
     * 11 bytes, little-endian: 0xa5, 0x42, the file index, an int offset and an int length.
     */
    private byte[] buildChunkCommand(byte index, int offset, int chunkLength) {
        commandBuffer = ByteBuffer.allocate(11);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) 0xa5);
        commandBuffer.put((byte) 0x42);
        commandBuffer.put(index);
        commandBuffer.putInt(offset);
        commandBuffer.putInt(chunkLength);
        return commandBuffer.array();
    }


    @Override
    public int[] getCommandCodes() {
        return new int[]{0x42, 0x41};
    }

    /**
     * With three CRCs all of them must equal the fixed file CRCs; with two, only the first two are
     * compared.
     */
    public boolean isAllCrcMatched() {
        if (crcs.length > 2) {
            return isThreeCrcMatched(3);
        } else {
            return this.isFirstTwoCrcMatched();
        }
    }

    private boolean isFirstTwoCrcMatched() {
        return firstFileCrc == crcs[0] && secondFileCrc == crcs[1];
    }

    private boolean isThreeCrcMatched(int type) {
        return firstFileCrc == crcs[0] && secondFileCrc == crcs[1] && thirdFileCrc == crcs[2];
    }


    /**
     * 14 bytes, little-endian: 0xa5, 0x40, start address, byte count and block size. The device
     * replies with one CRC per block, so 0x1b7c0 bytes at 0x4000 per block gives seven.
     */
    public byte[] buildRangeCommand(int offsetA, int offsetB, int mtuLength) {
        commandBuffer = ByteBuffer.allocate(14);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) 0xa5);
        commandBuffer.put((byte) 0x40);
        commandBuffer.putInt(offsetA);
        commandBuffer.putInt(offsetB);
        commandBuffer.putInt(mtuLength);
        return commandBuffer.array();
    }

    /**
     * Finds the first third-file block whose device CRC differs, copies up to 0x4000 bytes of it
     * into pendingData and announces it with a chunk command; only one block is sent per call. The
     * last block, index 28, is 0xc00 bytes long, since 28 * 0x4000 = 0x70000 of the 0x70c00 total.
     */
    private void sendMismatchedGbkBlock() {
        m_offsetA = 0;
        while (m_offsetA < deviceGbkCrcs.length) {
            if (deviceGbkCrcs[m_offsetA] != GBK_CRCS[m_offsetA]) {//something wrong
                ((Buffer) firmware).position(0x4000 * m_offsetA);
                byte[] chunkData;
                if (firmware.remaining() > 0x4000) {
                    chunkData = new byte[0x4000];
                } else {
                    chunkData = new byte[firmware.remaining()];
                }
                int length = 0;
                firmware.get(chunkData, length, chunkData.length);
                pendingData = ByteBuffer.wrap(chunkData);
                byte[] chunkCommandBytes = null;
                if (m_offsetA == deviceGbkCrcs.length - 1) {
                    chunkCommandBytes = buildChunkCommand(indexArea, m_offsetA * 0x4000, 0xc00);
                } else {
                    chunkCommandBytes = buildChunkCommand(indexArea, m_offsetA * 0x4000, 0x4000);
                }
                Log.e(TAG, " current  offset is " + m_offsetA);
                sendPacket(chunkCommandBytes);
                scheduleTimeout();
                state = stepTen;
                m_offsetA++;
                break;
            } else {
                m_offsetA++;
            }
        }
    }

    /**
     * Works like sendMismatchedGbkBlock for the first file, but each block is copied before its
     * CRC is compared, so pendingData ends up holding the last block examined. The last block,
     * index 14, is 0x37c0 bytes long: 0x3b7c0 - 14 * 0x4000.
     */
    private void sendMismatchedFontBlock() {
        m_i = 0;
        while (m_i < deviceFontCrcs.length) {
            pendingData = firmware;
            ((Buffer) firmware).position(0x4000 * m_i);
            byte[] chunkData;
            if (pendingData.remaining() > 0x4000) {
                chunkData = new byte[0x4000];
            } else {
                chunkData = new byte[pendingData.remaining()];
            }
            firmware.get(chunkData);
            pendingData = ByteBuffer.wrap(chunkData);
            Log.e(TAG, "doCheckFontCrc m_i = " + m_i + ", " + deviceFontCrcs[m_i] + ", " + FONT_CRCS[m_i]);
            if (deviceFontCrcs[m_i] != FONT_CRCS[m_i]) {
                byte[] chunkCommandBytes = null;
                if (m_i < deviceFontCrcs.length - 1)
                    chunkCommandBytes = buildChunkCommand(indexArea, m_i * 0x4000, 0x4000);
                else
                    chunkCommandBytes = buildChunkCommand(indexArea, m_i * 0x4000, 0x37c0);
                sendPacket(chunkCommandBytes);
                scheduleTimeout();
                state = stepTen;
                m_i++;
                break;
            } else {
                m_i++;
            }
        }
    }

    @Override
    public void onTransactionEvent(int eventCode, int argument1, int argument2, Object... additionalData) {
        // When ModeChecker reports the event code as busy, the timeout worker is quit before the
        // event is passed on to the base class.
        if (ModeChecker.isBusy(eventCode) && handler != null) {
            handler.quit();
        }

        super.onTransactionEvent(eventCode, argument1, argument2, additionalData);
    }

    /**
     * Cancels first, so each call restarts the 60-second wait.
     */
    private void scheduleTimeout() {
        cancelTimeout();
        handler.postDelayed(timeoutTask, timeoutCode);
    }

    /**
     * On expiry the transaction is completed first, and then the listener receives
     * StopCode.errorTimeout.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            complete();
            callback.onError(StopCode.errorTimeout);
        }
    };

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * 3,000,000 ms (50 minutes) instead of the base 10000; the per-step 60-second timer handles
     * replies that stop arriving.
     */
    @Override
    public long getTimeoutMs() {
        return 3000 * 1000;
    }
}
