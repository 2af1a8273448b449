/*
 * A BaseCommand that builds a packet with code 183 carrying 1 when enabled and 0 otherwise.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class SetNotifyToggleTransaction extends BaseCommand {

    private boolean enabled;

    public SetNotifyToggleTransaction(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 183, 0x00, enabled ? 1 : 0);
    }
}
