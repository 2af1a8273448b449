/*
 * Handles music commands 0x50 to 0x52. Each reply goes to encodeAndSend, the transaction
 * completes, and only then is the subclass given the mapped MusicAction through onMusicAction.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.model.MusicAction;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

abstract public class MusicControlTransaction extends ValidatingTransaction {
    @Override
    public void handleResponse(byte[] value, Object... args) {
        Logger.debug("MusicControlTransaction", "value:" + BytesUtil.toHex(value));
        int cmdCode = PacketUtils.getCommandCode(value);

        encodeAndSend(value);
        complete();

        onMusicAction(toCommandType(cmdCode));
    }

    /**
     * 80, 81 and 82 are the decimal forms of 0x50, 0x51 and 0x52; any other code falls back to
     * playOrPause.
     */
    private MusicAction toCommandType(int cmdCode) {
        switch (cmdCode) {
            case 80:
                return MusicAction.playOrPause;

            case 81:
                return MusicAction.next;

            case 82:
                return MusicAction.previous;

            default:
                return MusicAction.playOrPause;
        }
    }

    @Override
    public int[] getCommandCodes() {
        return new int[] {0x50, 0x51, 0x52};
    }

    abstract protected void onMusicAction(MusicAction action);
}
