/*
 * Sends command 0xa1 with a three-byte payload (sub-command, device type, status) and then
 * interprets the watch's replies according to the sub-command it sent. onStart2 arms a timeout
 * before it sends: 30 s for sub-command 1 and 5 s for the others. onReceiveCmd2 routes each reply
 * by its length and by byte 2. A short acknowledgement finishes sub-command 2. An 8-byte search
 * reply is reported as progress for sub-command 1. An 8-byte status record finishes sub-commands 0
 * and 3 with a DeviceStatus result. Every finish removes the timeout before calling stop.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.model.DeviceStatus;
import com.yf.lib.bluetooth.param.AntControlParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 通用合腕控制
 */
public class AntControlTransaction extends CmdOnlyTransaction {
    private static final String TAG = "AntControlTransaction";

    private final AntControlParam antCommand;

    public AntControlTransaction(@NonNull AntControlParam antCommand) {
        this.antCommand = antCommand;
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{0xa1};
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        Logger.info(TAG, " onReceiveCmd() = " + BytesUtil.toHex(value));

        // Only replies for command 0x13 or 0xa1 are handled; any other packet is ignored and the
        // transaction keeps waiting.
        if (!matchesCmd(value, 0x13) && !matchesCmd(value, 0xa1)) {
            return;
        }

        // A 3-byte reply whose byte 2 is 1 is the open/close acknowledgement; it completes the
        // transaction only when sub-command 2 was sent.
        if (value.length == 3 && value[2] == 0x01) {
            handleOpenCloseResult();
            return;
        }

        // For 8-byte replies with subtype 0, byte 2 decides the handler: 1 is a search result,
        // used only while sub-command 1 is running, and 0 is a status record.
        if (PacketUtil.getSubtype(value) == 0x00 && value.length == 8) {
            if (value[2] == 0x01 && antCommand.getSubCmd() == 0x01) {
                handleResearchResult(value);
            } else if (value[2] == 0x00) {
                // 接收到设备的合腕状态信息
                handleSubCmdResult(value);
            }
        }
    }

    @Override
    void onStart2() {
        ByteBuffer bb = allocateLittleEndian(3);
        bb.put(antCommand.getSubCmd());
        bb.put(antCommand.getDeviceType());
        bb.put(antCommand.getStatus());

        // The timeout is armed before the command goes out, so a reply that arrives quickly can
        // still find it and remove it.
        addTimeout(antCommand.getSubCmd() == 0x01 ? 30000L : 5000L, timeoutTask);
        sendCommand(0xa1, Arrays.copyOf(bb.array(), bb.array().length));
        Logger.infoAndRecord(TAG, "onStart send data:" + BytesUtil.toHex(bb.array()));
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    private void handleOpenCloseResult() {
        if (antCommand.getSubCmd() == 2) {
            removeTimeout(timeoutTask);
            stop(TransactionResult.success);
            Logger.infoAndRecord(TAG, "AntControlSubCmd.cmd_openclose received result success.");
        }
    }

    private void handleResearchResult(byte[] value) {
        try {
            Logger.infoAndRecord(TAG, "AntControlSubCmd.cmd_research received result:" + BytesUtil.toHex(value));
            // The whole 8-byte reply is read as one little-endian long, and that value is reported
            // as both progress and total; a read failure ends the transaction with
            // errorDataFormat.
            long v = wrapLittleEndian(value).getLong();
            notifyProgress(v, v);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
            stop(TransactionResult.errorDataFormat);
        }
    }

    private DeviceStatus handleSubCmdResult(byte[] value) {
        // Only sub-commands 0 and 3 accept a status record; for any other sub-command the method
        // returns null and the timeout keeps running.
        if (antCommand.getSubCmd() == 0 || antCommand.getSubCmd() == 3) {
            // 接收到设备的合腕状态信息
            removeTimeout(timeoutTask);
            try {
                DeviceStatus deviceStatus = new DeviceStatus();
                deviceStatus.setSubCmd(value[2]);
                deviceStatus.setDeviceType(value[3]);
                deviceStatus.setStatus(value[4]);
                // Bytes 5 and 6 become four uppercase hex digits, e.g. 0x1A and 0x2B give "1A2B".
                deviceStatus.setDeviceId(String.format("%02X%02X", value[5], value[6]));
                deviceStatus.setRssi(value[7]);
                Logger.infoAndRecord(TAG, "subcmd " + antCommand.getSubCmd() + " received result:" + deviceStatus.toString());
                setResult(deviceStatus);
                stop(TransactionResult.success);
                return deviceStatus;
            } catch (Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
                stop(TransactionResult.errorDataFormat);
            }
        }
        return null;
    }
}
