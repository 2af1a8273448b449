/*
 * Queries EPO status. It sends command 155 with no payload under a 20 s timeout and appends each
 * reply payload, minus the 2-byte header, until a subtype-0 packet arrives. The joined bytes are
 * then decoded into a ShortBlock. A decoding failure ends the transaction with errorDataFormat,
 * and onStopped removes the timeout however the transaction ends.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.params.ShortBlock;
import com.yf.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 查询EPO
 */
public class GetEpoInfoTransaction extends CmdOnlyTransaction {
    private static final String TAG = "GetEpoInfoTransaction";

    private final int cmdId = 155;
    private ByteArrayOutputStream responseBuffer;

    @Override
    void onStart2() {
        Logger.info(TAG, " onStart()");
        addTimeout(20000L, timeoutTask);

        responseBuffer = new ByteArrayOutputStream(6);
        sendEmptyCommand(cmdId);
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        responseBuffer.write(value, 2, value.length - 2);

        if (PacketUtil.getSubtype(value) == 0) {
            removeTimeout(timeoutTask);

            byte[] receiveData = responseBuffer.toByteArray();
            try {
                Logger.debug(TAG, " onReceiveCmd()");
                setResult(parseEpoInfo(receiveData));
                stop(TransactionResult.success);
            } catch (Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
                stop(TransactionResult.errorDataFormat);
            }
        }
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{cmdId};
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    @Override
    void onStopped(@NonNull TransactionResult resultCode) {
        removeTimeout(timeoutTask);
        super.onStopped(resultCode);
    }

    private ShortBlock parseEpoInfo(byte[] value) {
        ShortBlock result = new ShortBlock();
        ByteBuffer bb = wrapLittleEndian(value);
        // The low 24 bits are the value and the high byte counts the shorts that follow; e.g.
        // 0x03000010 gives value 16 and three shorts. Masking after the shift keeps the count in 0
        // to 255.
        int temp = bb.getInt();       //24 + 8low
        result.setValue(temp & 0x00FFFFFF);
        short[] values = new short[(temp >> 24) & 0x000000FF];
        for (int i = 0; i < values.length; i++) {
            // If fewer shorts arrived than the count says, getShort throws, and onReceiveCmd2
            // reports errorDataFormat.
            values[i] = bb.getShort();
        }
        result.setValues(values);
        return result;
    }
}
