package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

/**
 * Sets the wake-up pattern of the device.
 */
public class SetWakeUpPatternTransaction extends BaseCommand {
    private final String TAG = "SetWakeUpPatternTransaction";
    private byte wakeUpMode;

    /**
     *
     * @param enable true to enable the wake-up pattern
     */
    public SetWakeUpPatternTransaction(boolean enable) {
        // Enabled sends mode byte 0x02, not 0x01; disabled sends 0x00.
        wakeUpMode = (byte) (enable ? 0x02 : 0x00);
    }

    @Override
    protected byte[] buildCommand() {
        // Command code 172 with the mode byte as the last argument; the zero before it is passed
        // unchanged.
        byte[] byteResult = PacketUtils.buildPacket("H2DR", 172, 0, wakeUpMode);
        Logger.debug(TAG,""+" byteResult = "+ BytesUtil.toHex(byteResult));
        return byteResult;
    }
}
