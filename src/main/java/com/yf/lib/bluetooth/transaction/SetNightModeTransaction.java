/*
 * Maps night to 0, on to 1 and any other value to 2, then builds a packet with code 176 carrying
 * that byte. A null argument throws NullPointerException in the switch.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class SetNightModeTransaction extends BaseCommand{

    private byte mode;

    public SetNightModeTransaction(LightModeWithAuto modeWithAuto) {
        switch (modeWithAuto) {
            case night: mode = 0x00; break;
            case on: mode = 0x01; break;
            default: mode = 0x02;
        }
    }

    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 176, 0x00, mode);
    }
}
