/*
 * Sends a three-byte command whose last byte is 1 or 0 according to autoSync. It completes when
 * the reply is exactly three bytes with 0x01 in the last position and aborts on any other reply.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;

public class SetAutoSyncSwitchTransaction extends DeviceTransaction {
    private boolean autoSync = false;

    public SetAutoSyncSwitchTransaction(boolean autoSync) {
        this.autoSync = autoSync;
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        Logger.info("SetAutoSyncSwitchTransaction", "onGetValue, value = " + BytesUtil.toHex(value));
        if (this.isSuccessResponse(value)) {
            this.complete();
        } else {
            this.abort();
        }

    }

    @Override
    public void start() {
        byte[] command = buildCommand();
        this.sendPacket(command);
    }

    /**
     * Any reply that is not exactly three bytes long counts as a failure, whatever it contains.
     */
    private boolean isSuccessResponse(byte[] response) {
        return response.length == 3 && response[2] == 0x01;
    }

    private byte[] buildCommand() {
        ByteBuffer bb = ByteBuffer.allocate(3);
        bb.put((byte) 0xA5);
        bb.put((byte) 0x65);
        bb.put((byte)  (this.autoSync ? 1 : 0));
        return bb.array();
    }
}
