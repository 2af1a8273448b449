/*
 * Reads the band's pedometer settings. It sends empty command 0x90 with an 8-second timeout, and
 * decodes the little-endian reply into a DeviceConfig. After a 2-byte header come three ints:
 * interval, threshold and count. Then comes either an int limit plus mode and level bytes, or a
 * 16-bit limit that is multiplied by 60.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.params.DeviceConfig;
import com.yf.lib.log.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Get health related settings, retrieve values from band
 */

public class GetPedometerTransaction extends CmdOnlyTransaction {

    private final int commandId = 0x90;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    @Override
    void onStart2() {
        addTimeout(8000, timeoutTask);
        sendEmptyCommand(commandId);
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] data) {
        removeTimeout(timeoutTask);
        if (!matchesCmd(data, commandId)) {
            stop(TransactionResult.errorDataFormat);
            return;
        }
        // The buffer covers the whole reply, so capacity below is the full reply length including
        // the header.
        ByteBuffer bb = wrapLittleEndian(data);
        ((Buffer) bb).position(2);
        DeviceConfig dc = new DeviceConfig();
        dc.setInterval(bb.getInt())
                .setThreshold(bb.getInt())
                .setCount(bb.getInt());
        Logger.info("GetPedometerTransaction", " getValue length = " + bb.capacity());
        // By here 14 bytes have been read. A reply of 16 bytes or fewer takes the short form,
        // which needs exactly 16 bytes. A longer reply needs 6 more bytes, 20 in all, or
        // getInt/get will throw.
        if (bb.capacity() > 16) {
            dc.setLimit(bb.getInt());
            dc.setMode(bb.get());
            dc.setLevel(bb.get());
        } else {
            // Example: a short of 30 gives a limit of 1800.
            dc.setLimit((int) bb.getShort() * 60);
        }
        setResult(dc);
        stop(TransactionResult.success);
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{commandId};
    }

    @Override
    void onStopped(@NonNull TransactionResult result) {
        removeTimeout(timeoutTask);
        super.onStopped(result);
    }

}
