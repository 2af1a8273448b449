/*
 * A plain mutable holder of public fields with no behavior of its own.
 */
package com.yf.lib.bluetooth.protocol.model;

public class CameraStatus {
    public int mode;
    public int state;
    public int count;
    public int channel;
    public int index;
    public String name;
}
