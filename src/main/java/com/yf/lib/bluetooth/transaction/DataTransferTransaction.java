/*
 * Sends a byte array in steps. start sends an 11-byte header, and each reply whose first byte is
 * 0xA5 sends the next slice of up to 400 bytes, using sendCommand with 20. Once the buffer is
 * empty, the next valid reply completes the transfer. Any other reply exits with -1 and a timeout
 * exits with -2; the long timer is restarted for each step.
 */
package com.yf.lib.bluetooth.transaction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataTransferTransaction extends DeviceTransaction {
    private int type;
    private byte subtype;
    private byte[] data;
    private int offset;
    private ByteBuffer buffer;

    /**
     * Always type 0x42, subtype 0x02 and offset 0.
     */
    public static DataTransferTransaction create(byte[] data) {
        return new DataTransferTransaction(0x42, (byte) 0x02, data, 0);
    }

    private DataTransferTransaction(int type, byte subtype, byte[] data, int offset) {
        this.type = type;
        this.subtype = subtype;
        this.data = data;
        this.offset = offset;
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        stopLongTimer();

        if (value == null || (value.length == 0) || (value[0] & 0xff) != 0xa5) {
            exitWith(-1);
            return;
        } else {
            // buffer is created in start, so start must run before any response arrives.
            if (buffer.remaining() == 0) {
                complete();
                return;
            }

            byte[] array;
            // A 1000-byte payload goes as 400, 400 and 200 bytes, and the fourth 0xA5 reply
            // completes it.
            if (buffer.remaining() >= 400) {
                array = new byte[400];
            } else {
                array = new byte[buffer.remaining()];
            }

            buffer.get(array);

            startLongTimer();
            sendCommand(array, 20);
        }
    }

    @Override
    public void start() {
        startLongTimer();
        buffer = ByteBuffer.wrap(data);
        sendPacket(buildHeader());
    }

    @Override
    protected void onTimeout(String action, long duration) {
        exitWith(-2);
    }

    /**
     * Header: 0xA5 marker, type, subtype, then offset and data length
     * as little-endian ints.
     */
    private byte[] buildHeader() {
        // 11 bytes: three single bytes plus two 4-byte ints. For a 1000-byte payload, the last
        // four bytes are E8 03 00 00.
        ByteBuffer bb = ByteBuffer.allocate(11);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0xa5);
        bb.put((byte) type);
        bb.put(subtype);
        bb.putInt(offset);
        bb.putInt(data.length);
        return bb.array();
    }
}
