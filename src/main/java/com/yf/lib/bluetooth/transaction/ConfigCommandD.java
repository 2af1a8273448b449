/*
 * One-shot command built with the same arguments as ConfigCommandC: code 0x9c, 0 and 26.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class ConfigCommandD extends BaseCommand {
    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 0x9c, 0, 26);
    }
}
