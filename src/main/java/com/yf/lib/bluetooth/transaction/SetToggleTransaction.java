/*
 * A BaseCommand that builds a packet with code 178 carrying 1 when enabled and 0 otherwise.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;

public class SetToggleTransaction extends BaseCommand {

    private boolean enabled;

    public SetToggleTransaction(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected byte[] buildCommand() {
        return PacketUtils.buildPacket("H2DR", 178, 0x00, enabled ? 1 : 0);
    }
}
