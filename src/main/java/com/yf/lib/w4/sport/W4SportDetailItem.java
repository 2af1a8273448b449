package com.yf.lib.w4.sport;

/**
 * One part of a sport record's detail data, as downloaded: its type ({@link W4SportDetailType})
 * and its bytes.
 */
public class W4SportDetailItem {

    private final int type;
    private final byte[] buffer;

    /**
     * The buffer is kept as given, not copied, so later changes by the caller show through.
     */
    public W4SportDetailItem(int type, byte[] buffer) {
        this.type = type;
        this.buffer = buffer;
    }

    public int getType() {
        return type;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
