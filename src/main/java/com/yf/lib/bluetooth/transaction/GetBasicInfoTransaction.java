/*
 * Produces this command's fixed request packet by passing constant arguments to
 * PacketUtils.buildPacket.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class GetBasicInfoTransaction extends BaseCommand {
    
    @Override protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 156, 0x0, 24);
    }
}
