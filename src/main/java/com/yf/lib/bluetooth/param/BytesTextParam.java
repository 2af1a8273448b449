/*
 * Bundles two separate bytes with a text, all fixed at construction and read back through getters.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * 2字节+文本
 */
public class BytesTextParam implements Device {
    /**
     * No setters exist, so these three values are set only by the constructor.
     */
    private byte firstByte;
    private byte secondByte;
    private String text;

    /**
     * 2字节+字符串
     *
     * @param firstByte
     * @param secondByte
     * @param text
     */
    public BytesTextParam(byte firstByte, byte secondByte, String text) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
        this.text = text;
    }

    public byte getFirstByte() {
        return firstByte;
    }

    public byte getSecondByte() {
        return this.secondByte;
    }

    public String getText() {
        return this.text;
    }
}
