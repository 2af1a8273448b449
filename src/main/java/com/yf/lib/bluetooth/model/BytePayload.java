/*
 * Carries up to three byte arrays, and unset slots read null. Setters store the caller's own
 * array, so later writes to it show through the getters.
 */
package com.yf.lib.bluetooth.model;

public class BytePayload {
    private byte[] first;
    private byte[] second;
    private byte[] third;

    public byte[] getFirst() {
        return first;
    }

    public void setFirst(byte[] first) {
        this.first = first;
    }

    public byte[] getSecond() {
        return second;
    }

    public void setSecond(byte[] second) {
        this.second = second;
    }

    public byte[] getThird() {
        return third;
    }

    public void setThird(byte[] third) {
        this.third = third;
    }
}
