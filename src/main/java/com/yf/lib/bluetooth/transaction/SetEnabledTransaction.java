/*
 * Sends a three-byte command, 0xA5 and code 84, ending in 1 when enabled or 0 otherwise.
 */
package com.yf.lib.bluetooth.transaction;

public class SetEnabledTransaction extends BaseCommand {

    private boolean enabled;

    public SetEnabledTransaction(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected byte[] buildCommand() {
        return new byte[]{(byte) 0xA5, 84, (byte) (enabled ? 0x01 : 0x00)};
    }

}
