package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

/**
 * Handles the device's video record commands: 0x5A starts recording, 0x5B stops it. The packet is
 * echoed back to the device as the answer before the action is taken, as the other camera
 * commands do.
 */
public abstract class RecordCallback extends ValidatingTransaction {

    private static final int START_RECORD = 0x5A;
    private static final int STOP_RECORD = 0x5B;

    @Override
    public int[] getCommandCodes() {
        return new int[]{START_RECORD, STOP_RECORD};
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        Logger.debug("RecordCallback", "record command " + BytesUtil.toHex(value));
        // Codes other than the two are only echoed and completed.
        int cmd = PacketUtils.getCommandCode(value);
        // The echo goes out before the action, so the device has its answer while onStartRecord or
        // onStopRecord runs.
        encodeAndSend(value);
        if (cmd == START_RECORD) {
            onStartRecord();
        } else if (cmd == STOP_RECORD) {
            onStopRecord();
        }
        complete();
    }

    protected abstract void onStartRecord();

    protected abstract void onStopRecord();
}
