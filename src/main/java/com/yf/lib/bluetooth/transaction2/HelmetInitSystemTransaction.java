/*
 * Runs the helmet's init handshake. It sends command 0x70 carrying a platform flag, the current
 * timestamp and a quarter-hour time-zone offset. It then collects the device's reply packets into
 * one byte stream. Each packet's bytes after its 2-byte header are appended, and a packet with
 * subtype 0 ends the reply. At that point the 60-second timeout is removed and parseConfig decodes
 * the collected bytes into a HelmetConfig. Any exception while parsing stops the transaction with
 * errorDataFormat instead of success.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.bluetooth.model.PhonePlatform;
import com.yf.lib.bluetooth.params.HelmetConfig;
import com.yf.lib.bluetooth.util.BitBuffer;
import com.yf.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Init the communication system, parse the value, and send this object to host, all this operations
 * the transaction done
 */

public class HelmetInitSystemTransaction extends CmdOnlyTransaction {

    private final byte commandId = 0x70;
    private final ConfigParam deviceConfig;
    private ByteArrayOutputStream dataStream;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    public HelmetInitSystemTransaction(@NonNull ConfigParam config) {
        deviceConfig = config;
    }


    @Override
    void onStart2() {
        // A new stream is made on each start so bytes from an earlier run are not mixed in; 18 is
        // only the initial capacity, and the stream grows as needed.
        dataStream = new ByteArrayOutputStream(18);


        BitBuffer tmp = BitBuffer.allocate(7);
        // Platform flag is 1 for Android and 0 for any other phone type.
        tmp.putAlignedByte((byte) (deviceConfig.getPhoneType() == PhonePlatform.android ? 1 : 0));
        tmp.putInt((int) PacketUtil.getTimestamp());
        tmp.putAlignedByte(TimeZoneOffset.getQuarterHourOffset());

        addTimeout(60 * 1000, timeoutTask);
        // The copy keeps the full length of the BitBuffer's byte array.
        sendCommand(commandId, Arrays.copyOf(tmp.toByteArray(), tmp.toByteArray().length));
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        // Every packet, the final one included, adds its payload before the subtype is checked.
        dataStream.write(value, 2, value.length - 2);
        // A nonzero subtype means more packets follow, so the transaction keeps waiting with its
        // timeout still armed.
        byte subType = (byte) PacketUtil.getSubtype(value);
        if (subType == 0) {
            removeTimeout(timeoutTask);
            byte[] valueToHandle = dataStream.toByteArray();
            try {
                HelmetConfig config = parseConfig(valueToHandle);
                setResult(config);
                stop(TransactionResult.success);
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                stop(TransactionResult.errorDataFormat);
            }
        }
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{commandId};
    }

    /**
     * Static, so already collected bytes can be decoded without running the transaction. Fields
     * are read strictly in sequence, mixing aligned and unaligned BitBuffer reads. Reordering or
     * removing any read, including the skipped ones, shifts every later field.
     */
    public static HelmetConfig parseConfig(byte[] value) {
        HelmetConfig deviceConfig = new HelmetConfig();
        BitBuffer buffer = BitBuffer.wrap(value);
        deviceConfig.setLanguage(buffer.getAlignedByte());//语言

        deviceConfig.setTrackSwitch(buffer.getByte() == 1);//轨迹
        deviceConfig.setAutoHeartSwitch(buffer.getByte() == 1);//心率
        deviceConfig.setAutoSyncSwitch(buffer.getByte() == 1);//自动同步
        deviceConfig.setAntKeySwitch(buffer.getByte() == 1);//按键开关
        deviceConfig.setAntHrmSwitch(buffer.getByte() == 1);//心率开关
        deviceConfig.setAntBscSwitch(buffer.getByte() == 1);//踏频开关
        // The 2-bit value, 0 to 3, is handed over as the taillight code.
        deviceConfig.setTaillightFromCode((byte) buffer.getBits(2));

        deviceConfig.setBt20Switch(buffer.getByte() == 1);
        // These two bytes are read only to advance past them.
        buffer.getAlignedByte();//unused
        buffer.getAlignedByte();//unused

        // Both 6-byte MAC fields go into throwaway arrays; they are read only to reach the LED
        // brightness that follows.
        buffer.getAlignedBytes(new byte[6]);//Mac1
        buffer.getAlignedBytes(new byte[6]);//Mac2

        deviceConfig.setLedBrightness(buffer.getAlignedByte());//LED亮度
        // The three ANT ids are read as shorts in the order key, heart-rate monitor, cadence
        // sensor.
        deviceConfig.setAntKeyId(buffer.getShort());
        deviceConfig.setAntHrmId(buffer.getShort());
        deviceConfig.setAntBscId(buffer.getShort());
        deviceConfig.setEqModeFromCode(buffer.getByte());//-----EQ模式
        Logger.info("HelmetInitSystemTransaction", " Analysis helmet config = " + deviceConfig.toString());

        return deviceConfig;
    }

}
