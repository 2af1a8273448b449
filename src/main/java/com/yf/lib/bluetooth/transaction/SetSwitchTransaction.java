/*
 * A BaseCommand whose buildCommand returns three bytes: 0xA5, 0x56, then 1 or 0 for the state.
 */
package com.yf.lib.bluetooth.transaction;

import java.nio.ByteBuffer;

public class SetSwitchTransaction extends BaseCommand{

    private byte state;

    public SetSwitchTransaction(boolean state) {
        this.state = (byte) (state ? 1 : 0);
    }

    @Override
    protected byte[] buildCommand() {
        ByteBuffer bb = ByteBuffer.allocate(3);
        bb.put((byte)0xA5);
        bb.put((byte)0x56);
        bb.put(state);
        return bb.array();
    }
}
