/*
 * Handles command 92: logs the packet, echoes it back through encodeAndSend, then passes the byte
 * that PacketUtils.getSequenceNumber reads from it to the subclass's applyCameraMode and
 * completes.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

/**
 * 接收切换拍照/录像界面命令，回传响应后应用该模式
 */

public abstract class CameraModeTransaction extends ValidatingTransaction {
    private static final String TAG = "ap";

	@Override
	public int[] getCommandCodes() {
		return new int[]{92};
	}

	@Override
	public void handleResponse(byte[] value, Object... attributes) {

		Logger.debug(TAG, " 切换拍照录像界面 value = "+ BytesUtil.toHex(value));

		byte sportState = PacketUtils.getSequenceNumber(value);

		// The reply goes out first, then the mode is applied, then the transaction completes.
		encodeAndSend(value);

		applyCameraMode(sportState);

        complete();

	}

	protected abstract void applyCameraMode(byte cameraMode);
}
