/*
 * Ends the transaction on any response, and after that calls onForget only when the command code
 * is 70 and the first substitution is not null.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;

public abstract class ForgetPhoneTransaction extends ValidatingTransaction {
    private static final String TAG = "g";

    @Override
    public void handleResponse(byte[] packet, Object... substitutions) {
        int cmd = PacketUtils.getCommandCode(packet);

        complete();
        if (70 == cmd && (String) substitutions[0] != null) {
            Logger.info(TAG, "forget phone");
            onForget();

        }
    }

    @Override
    public int[] getCommandCodes() {
        return new int[]{70};
    }

    protected abstract void onForget();
}
