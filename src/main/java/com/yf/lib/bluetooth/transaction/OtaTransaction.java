/*
 * Sends one sync packet with code 0x91 on start and treats the first reply as finishing the
 * exchange. state moves from READY to DONE. The callback is told if one is set, otherwise the
 * onComplete hook runs, and the transaction then completes.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.bluetooth.protocol.exception.WrappedProtocolException;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

public class OtaTransaction extends DeviceTransaction {
    private static final String TAG = "t";
    private OtaCallback callback;
    private int state;

    private final int STATE_READY = 1;
    private final int STATE_DONE = 2;

    public OtaTransaction() {
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        Logger.debug(TAG, "STATE_SENDING_OTA:" + BytesUtil.toHex(value));
        state = STATE_DONE;

        // The callback takes precedence, so a subclass's onComplete runs only when no callback is
        // set.
        if (callback != null) {
            callback.onFinished();
        } else {
            onComplete();
        }

        complete();
    }

    @Override
    public void start() throws WrappedProtocolException {
        byte[] syncCommand = buildSyncCommand();
        if (syncCommand == null) {
            // If no packet is built, start throws before state changes or anything is sent.
            throw new WrappedProtocolException("syncValue is empty");
        }

        state = STATE_READY;
        sendPacket(syncCommand);
    }

    private byte[] buildSyncCommand() {
        return PacketUtils.buildPacket("H2DR", 0x91, 0, 0x00);
    }

    protected void onComplete() {
    }

    public interface OtaCallback {
        void onFinished();
    }
}
