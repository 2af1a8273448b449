/*
 * Sends one notification on command 0x79 and stops with success at once. No reply is awaited, and
 * any command received is only logged.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;

public class PostNotificationTransaction extends CmdOnlyTransaction {
	private static String TAG2 = "PostNotification";
	private final int commandId = 0x79;
	private byte[] payload;

	public PostNotificationTransaction(RawDataParam dataParam) {
		byte[] buffer = dataParam.getData();
		// A null source stays null, and onStart2 then sends an empty notification, as it does for
		// an empty array.
		payload = buffer == null ? null : ByteBuffer.wrap(buffer).array();
	}

	@Override void onStart2() {
		//发送
		if (payload == null || payload.length == 0) {
			sendEmptyNotification(commandId);
		} else {
			sendNotification(commandId, payload);
		}
		//关闭
		stop(TransactionResult.success);
	}

	@Override void onReceiveCmd2(@NonNull byte[] value) {
		Logger.debugAndRecord(TAG2, "onReceiveCmd value:" + BytesUtil.toHex(value));
	}

	@Override int[] getCmdCodes() {
		return new int[]{commandId};
	}
}
