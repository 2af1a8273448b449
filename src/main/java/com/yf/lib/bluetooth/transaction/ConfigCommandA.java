/*
 * One-shot command whose packet is built from code 0x9c with arguments 0 and 24.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class ConfigCommandA extends BaseCommand {
    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 0x9c, 0, 24);
    }
}
