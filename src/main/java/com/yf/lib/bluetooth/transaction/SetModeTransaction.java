/*
 * A BaseCommand that only supplies buildCommand: a packet with code 177 carrying the mode byte
 * unchanged.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class SetModeTransaction extends BaseCommand {

    private byte mode;

    public SetModeTransaction(byte mode) {
        this.mode = mode;
    }

    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 177, 0x00, mode);
    }
}
