/*
 * Supplies BaseCommand with an H2DR packet for command 0x9c whose other two arguments are zero.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class ReadStatusTransaction extends BaseCommand {

    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 0x9c, 0x00, 0x00);
    }


}
