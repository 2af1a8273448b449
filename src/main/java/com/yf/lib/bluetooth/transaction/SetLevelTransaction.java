/*
 * Sends a level, limited to 1–4, in a packet with code 184 and completes on any reply without
 * checking its content.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class SetLevelTransaction extends DeviceTransaction {

    private byte level;

    public SetLevelTransaction(byte level) {
        // Any value outside 1–4, such as 0 or 9, is replaced with 2.
        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4:
                this.level = level;
                break;
            default:
                this.level = 2;
                break;
        }

    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        this.complete();
    }

    @Override
    public void start() {
        this.sendPacket(PacketUtils.buildPacket("H2DR", 184, 0x00, level));
    }
}
