/*
 * Handles the device's command 69 reply by passing the first substitution, cast to a String, to
 * onDeviceName and echoing the packet back re-encoded.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

public abstract class DeviceNameTransaction extends ValidatingTransaction {
    private static final String TAG = "f";

    @Override
    public void handleResponse(byte[] packet, Object... substitutions) {
        Logger.info(TAG, BytesUtil.toHex(packet));
        int command = PacketUtils.getCommandCode(packet);

        if (69 == command) {
            onDeviceName((String) substitutions[0]);
            // encodeAndSend works on a copy with the header and checksum rewritten, so the
            // received packet array is not changed.
            encodeAndSend(packet);
        }
        // This runs for every response, so a packet with any other command code also ends the
        // transaction.
        complete();
    }

    @Override
    public int[] getCommandCodes() {
        return new int[]{69};
    }

    protected abstract void onDeviceName(String deviceName);
}
