/*
 * Asks the watch for its three dial ids. It sends command 150 with no payload under an 8 s timeout
 * and expects one reply that matchesHeader accepts for length 14. Any other reply ends the
 * transaction with errorDataFormat. Bytes 2 to 13 are split into three 4-byte ids and returned as
 * a NameList.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.params.NameList;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.util.Arrays;

public class GetDialInfoTransaction extends CmdOnlyTransaction {
    private static final String TAG = "GetDialInfoTransaction";

    private final int cmdId = 150;  //0x96

    @Override
    void onStart2() {
        Logger.info(TAG, " onStart() ");
        addTimeout(8000L, timeoutTask);
        sendEmptyCommand(cmdId);
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        Logger.debugAndRecord(TAG, " onReceiveCmd value = " + BytesUtil.toHex(value));

        if (!matchesHeader(value, cmdId, 14)) {
            stop(TransactionResult.errorDataFormat);
            return;
        }

        NameList result = new NameList();
        result.setNames(parseDials(value));
        setResult(result);
        stop(TransactionResult.success);
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{cmdId};
    }

    @Override
    void onStopped(@NonNull TransactionResult resultCode) {
        removeTimeout(timeoutTask);
        super.onStopped(resultCode);
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };


    private String[] parseDials(byte[] data) {
        // Each id is written in lowercase hex with its bytes reversed, e.g. bytes 2 to 5 equal to
        // 01 02 03 04 give "04030201".
        String[] dials = new String[]{
                String.format("%02x%02x%02x%02x", data[5], data[4], data[3], data[2]),
                String.format("%02x%02x%02x%02x", data[9], data[8], data[7], data[6]),
                String.format("%02x%02x%02x%02x", data[13], data[12], data[11], data[10])
        };
        Logger.warn(TAG, " dials = " + Arrays.toString(dials));
        return dials;
    }


}
