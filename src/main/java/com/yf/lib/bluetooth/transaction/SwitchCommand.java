/*
 * One-shot command carrying one on/off byte: code 0x89 with argument 1, then 0x01 for on or 0x00
 * for off.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class SwitchCommand extends BaseCommand {
    private byte value;

    public SwitchCommand(boolean on) {
        value = (byte) (on ? 0x01 : 0x00);
    }

    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 0x89, 1, value);
    }
}
