/*
 * Bundles a StopCode, a payload array and a length as one task result. The length is stored as
 * given, is not checked against payload.length, and is never read by any method of this class.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskResult;

public class FrameData implements TaskResult {
    private StopCode config;
    private byte[] payload;
    private int length;

    public FrameData(StopCode config, byte[] payload, int length) {
        this.config = config;
        this.payload = payload;
        this.length = length;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public StopCode getConfig() {
        return this.config;
    }
}
