/*
 * Wraps at most 15 bytes of caller data plus one checksum byte, and sends them after a packet
 * built for command 155 whose length is the wrapped array's size.
 */
package com.yf.lib.bluetooth.transaction;

import android.support.annotation.NonNull;
import com.yf.lib.bluetooth.protocol2.Checksum;
import com.yf.lib.bluetooth.protocol2.PacketUtils;

/**
 * Send data to the device.
 *
 */
public class SendDataTransaction extends BaseRequest {

    private byte[] data;

    public SendDataTransaction(@NonNull byte[] data) {
        // One byte is reserved at the end for Checksum.setChecksum; for example, 20 input bytes
        // give a 16-byte array with 15 data bytes.
        byte[] outData = new byte[Math.min(data.length, 15) + 1];
        System.arraycopy(data, 0, outData, 0, outData.length - 1);
        Checksum.setChecksum(outData);
        this.data = outData;
    }

    @Override
    protected byte[] buildCommand() {
        // data longer than 15 bytes was truncated in the constructor

        return PacketUtils.buildPacket("H2DR", 155, data.length, 0);
    }

    @Override
    protected byte[] getData() {
        return data;
    }
}
