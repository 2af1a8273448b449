/*
 * Presents a dial image to the sending transaction as indexed frames with checksums, sizes and a
 * transfer block limit.
 */
package com.yf.lib.bluetooth.dial;

public interface DialDataSource {

    int getRemaining();

    void setFrameIndex(int frameIndex);

    void setLastFrame(boolean isLastFrame);

    short getChecksum();

    short getFrameChecksum();

    int getTotalLength();

    byte[] getFrameData();

    int getFrameCount();

    int getFrameIndex();

    int getMaxTransferSize();

    int getFrameSize();

    int getHeaderSize();
}
