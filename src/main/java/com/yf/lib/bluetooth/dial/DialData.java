/*
 * Holds a dial image in memory and serves it as 256-byte frames chosen by a frame index that the
 * caller sets. It also gives a CRC-16 over the whole image and over the bytes before the current
 * frame. The frame count is fixed once in the constructor. getRemaining, getFrameChecksum and
 * getFrameData all find their offset as frameIndex times getFrameSize, so they depend on
 * setFrameIndex being called first.
 */
package com.yf.lib.bluetooth.dial;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

import java.util.Arrays;

public class DialData implements DialDataSource {
    private byte[] data;
    /**
     * Used by the sender as the unit for counting sub-packets within a frame.
     */
    private final int headerSize = 16;
    private final int minFrameSize = 16;
    private final int blockSize = 256;
    private int frameIndex;
    private int frameCount;
    private boolean lastFrame;
    private final int maxTransferSize = 4096;

    public DialData(byte[] dialData) {
        this.data = dialData;
        this.frameIndex = 0;
        // Ceiling division: 1000 bytes gives 3 full blocks plus 232 left over, so 4 frames; an
        // empty array gives 0 frames.
        this.frameCount = this.data.length / this.blockSize;
        if (this.data.length % this.blockSize > 0) {
            frameCount++;
        }

        this.lastFrame = false;
    }

    @Override
    public int getRemaining() {
        // Bytes from the start of the current frame to the end, e.g. index 3 of a 1000-byte image
        // leaves 1000 - 768 = 232.
        return this.data.length - this.frameIndex * this.getFrameSize();
    }

    /**
     * CRC of the whole dial data.
     */
    @Override
    public short getChecksum() {
        // The cast keeps the low 16 bits, so the seed is 0xFFFF.
        return PacketUtils.crc16(this.data, this.data.length, (short) 0xFFFFFFFF);
    }

    /**
     * CRC of the data before the current frame.
     */
    @Override
    public short getFrameChecksum() {
        if (0 == frameIndex)
            return (short) 0xFFFFFFFF;
        return PacketUtils.crc16(this.data, this.frameIndex * this.getFrameSize(), (short) 0xFFFFFFFF);
    }

    @Override
    public int getTotalLength() {
        return data.length;
    }

    @Override
    public byte[] getFrameData() {
        int pos = this.frameIndex * this.getFrameSize();
        // The last frame may be short: for 1000 bytes at index 3, pos is 768 and len is 232, so
        // bytes 768 to 1000 are copied.
        int len = (this.data.length - pos < this.getFrameSize()) ? this.data.length - pos : this.getFrameSize();
        return Arrays.copyOfRange(this.data, pos, len + pos);
    }

    @Override
    public int getFrameCount() {
        return this.frameCount;
    }

    @Override
    public int getFrameIndex() {
        return frameIndex;
    }

    @Override
    public void setLastFrame(boolean state) {
        this.lastFrame = state;
    }

    @Override
    public void setFrameIndex(int index) {
        this.frameIndex = index;
    }

    @Override
    public int getMaxTransferSize() {
        return this.maxTransferSize;
    }

    @Override
    public int getFrameSize() {
        // Literal 256, equal to blockSize, so frame offsets match the frame count computed in the
        // constructor.
        return 256;
    }

    @Override
    public int getHeaderSize() {
        return this.headerSize;
    }
}
