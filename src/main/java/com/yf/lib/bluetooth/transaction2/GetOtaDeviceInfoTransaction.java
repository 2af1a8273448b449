/*
 * Asks the device for its OTA resource list and turns the reply into a ResourceList. onStart2
 * sends command 0x94 with a one-byte zero payload and arms an 8-second timeout. onReceiveCmd2
 * checks the command, then reads byte 2 as a status code; on success, the bytes after index 2 are
 * parsed into records by parseDeviceInfo. The timeout is removed when a reply arrives and again in
 * onStopped.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.params.ResourceList;
import com.yf.lib.bluetooth.params.TypedLength;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Retrieve ota device information
 */

public class GetOtaDeviceInfoTransaction extends CmdOnlyTransaction {

    private final int commandId = 0x94;
    private final byte unusedByte = 0;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    @Override
    void onStart2() {
        Logger.info("GetOtaDeviceInfoTransaction", " onStart() ");
        // The timeout is armed before sending, so a send that never gets a reply still ends with
        // errorTimeout after 8 seconds.
        addTimeout(8000, timeoutTask);
        ByteBuffer tmp = allocateLittleEndian(1);
        tmp.put(unusedByte);
        sendCommand(commandId, tmp.array());
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        Logger.infoAndRecord("GetOtaDeviceInfoTransaction", " 接收到的设备发过来的value = " + BytesUtil.toHex(value));
        removeTimeout(timeoutTask);
        if (matchesCmd(value, commandId)) {
            // Status byte: 1 is success, 2 maps to errorBusy, 3 to batteryLower, and any other
            // value to errorUnknown.
            if (value[2] == 1) {//成功
                Logger.info("GetOtaDeviceInfoTransaction", " TransactionStopCode.success2 ");
                // A success reply of exactly 3 bytes sets no result but still stops with success.
                if (value.length > 3) {
                    // The wrapped buffer starts at index 3 and ends at the end of the reply; its
                    // byte order is set in parseDeviceInfo before any multi-byte read.
                    ByteBuffer buffer = ByteBuffer.wrap(value, 3, value.length - 3);
                    setResult(parseDeviceInfo(buffer));
                }
                stop(TransactionResult.success);
            } else if (value[2] == 3) {
                Logger.infoAndRecordAlt("GetOtaDeviceInfoTransaction", " TransactionStopCode.BatteryLower ");
                stop(TransactionResult.batteryLower);
            } else if (value[2] == 2) {
                Logger.infoAndRecordAlt("GetOtaDeviceInfoTransaction", " TransactionStopCode.workout ");
                stop(TransactionResult.errorBusy);
            } else {
                Logger.infoAndRecordAlt("GetOtaDeviceInfoTransaction", " TransactionStopCode.errorUnknown ");
                stop(TransactionResult.errorUnknown);
            }

        } else {
            Logger.infoAndRecordAlt("GetOtaDeviceInfoTransaction", " TransactionStopCode.errorDataFormat ");
            stop(TransactionResult.errorDataFormat);
        }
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


    /**
     * Reads 3-byte records: one index byte, then a little-endian 16-bit value. Example: 7 payload
     * bytes give two records, and the seventh byte is left unread.
     */
    private ResourceList parseDeviceInfo(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ResourceList ResourceList = new ResourceList();
        // More than 2 remaining bytes means at least 3, so a full record can always be read here.
        while (buffer.remaining() > 2) {
            byte index = buffer.get();
            short crc = buffer.getShort();
            // Masking with 0xFFFF only affects the log; TypedLength receives the signed short.
            Logger.error("GetOtaDeviceInfoTransaction", "index = " + index + " crc " + (crc & 0xFFFF));

            TypedLength model = new TypedLength( index, crc);
            ResourceList.getResources().add(model);

        }
        Logger.infoAndRecordAlt("GetOtaDeviceInfoTransaction", ResourceList.toString());
        return ResourceList;
    }


}
