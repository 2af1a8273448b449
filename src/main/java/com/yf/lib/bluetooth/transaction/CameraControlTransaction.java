/*
 * Handles command code 0x59. It reads a status byte at payload index 6, turns its bit fields into
 * one or more onCameraEvent calls with codes 1001–1005, then passes the raw value to encodeAndSend
 * and completes. Subclasses decide what each event code does.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

public abstract class CameraControlTransaction extends ValidatingTransaction {
    private final int codeOne = 0x01;
    private final int codeTwo = 0x02;
    private final int codeThree = 0x03;
    private int codeCurrent = 0x03;

    protected abstract void onCameraEvent(int bit, int value);

    @Override
    public void handleResponse(byte[] value, Object... args) {
        // The payload must be at least seven bytes long, or reading index 6 throws
        // ArrayIndexOutOfBoundsException.
        int channel = value[6] & 0xff;
        Logger.debug("CameraControlTransaction", " 拍照事务的 onGetValue 的value = " + BytesUtil.toHex(value) + ", 通道 = " + channel);
        this.handleStatus(channel);
        encodeAndSend(value);
        complete();
    }

    @Override
    public int[] getCommandCodes() {
        return new int[]{0x59};
    }

    /**
     * Status 0x14 has view bits 1, so only 1001 fires before the method returns. Status 0x05 fires
     * 1002, skips 1003 because its state bits are 1, then fires 1005 because its flash bits are 1.
     * View bits of 2 or 3 fire no view event but still go on to the state checks.
     */
    private void handleStatus(int status) {
        // bits 4-5: camera view, bits 2-3: capture state, bits 0-1: flash
        int modeFlag = status >> 4 & 3;
        if (modeFlag == 1) {
            this.onCameraEvent(status, 1001);
            return;
        } else if (modeFlag == 0) {
            this.onCameraEvent(status, 1002);
        }

        int stateFlag = status >> 2 & 3;
        if (stateFlag == 0) {
            this.onCameraEvent(status, 1003);
        }

        if (stateFlag == 1) {
            if ((status & 3) == 1) {
                this.onCameraEvent(status, 1005);
            } else {
                this.onCameraEvent(status, 1004);
            }
        }
    }
}
