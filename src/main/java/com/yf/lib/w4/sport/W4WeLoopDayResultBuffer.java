package com.yf.lib.w4.sport;

/**
 * Holds the raw bytes as received, with no parsing here.
 */
public class W4WeLoopDayResultBuffer {

    public byte[] weloopDayInfo;

}
