/*
 * Sends a device-state request and collects the reply, which may arrive split over several
 * packets. buildCommand builds a little-endian request and returns it; in the same call it resets
 * state and arms the long timer. The request holds the current local time, the mode values, the
 * sequence, the time-zone offset, two raw bytes, two flags and an optional channel byte.
 * handleResponse sizes a buffer from the length byte of the first reply packet and appends each
 * later packet until the buffer is full. It then hands the bytes to the listener and completes.
 * The timer is re-armed on every packet; if it fires, onTimeout notifies the listener and
 * completes.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;

public class GetDeviceStateTransaction extends BaseCommand {
    private static final String TAG = "GetDeviceStateNewTransaction";
    private DeviceStateListener listener;
    /**
     * Null until the first reply packet arrives; its capacity is the announced payload length, and
     * a non-null value marks later packets as continuations.
     */
    private ByteBuffer receiveBuffer;
    /**
     * Only state 0 is handled; buildCommand and onTimeout both set it back to 0.
     */
    private int state;
    private boolean flagOne;
    private boolean flagTwo;
    private byte byteOne;
    private byte byteTwo;
    private int mainMode;
    private int subMode;
    private int sequence;
    /**
     * A value of -1 means no channel byte is appended to the request.
     */
    private byte channelIndex;

    public GetDeviceStateTransaction(
            int mainMode, int subMode, int sequence,
            byte channelIndex,
            byte byteOne, byte byteTwo,
            boolean flagOne, boolean flagTwo,
            DeviceStateListener listener
    ) {
        this.mainMode = mainMode;
        this.subMode = subMode;
        this.sequence = sequence;
        this.flagOne = flagOne;
        this.byteOne = byteOne;
        this.byteTwo = byteTwo;
        this.flagTwo = flagTwo;
        this.listener = listener;
        this.channelIndex = channelIndex;
    }

    @Override
    public void handleResponse(byte[] bytes, Object... objects) {
        Logger.debug(TAG, " mState " + state + "  " + BytesUtil.toHex(bytes));
        switch (state) {
            case 0:
                // Re-arming on every packet gives each fragment a fresh long-timer window instead
                // of one window for the whole reply.
                restartTimeout();
                // A null or too-short first packet is ignored and the buffer stays null, so the
                // next packet is again treated as the first.
                if (receiveBuffer == null) {
                    if (bytes == null || bytes.length < 3) {
                        Logger.debug(TAG, " first packet too short");
                        break;
                    }
                    // Byte 2 of the first packet is read unsigned as the payload length, and the
                    // payload starts at byte 3. For example, a 10-byte first packet with 0x14
                    // there gives a 20-byte buffer with 7 bytes filled and 13 still expected.
                    int dataLen = 0xFF & bytes[2];
                    Logger.debug(TAG, " mData len = " + dataLen);
                    // 首包
                    receiveBuffer = ByteBuffer.allocate(dataLen);
                    putAvailable(bytes, 3, bytes.length - 3);
                } else if (bytes != null) {
                    putAvailable(bytes, 0, bytes.length);
                }
                // With a length byte of 0 the buffer is full at once, so the listener receives an
                // empty array from the first packet.
                if (!receiveBuffer.hasRemaining()) {
                    Logger.debug(TAG, " onReceiveFinish() ");
                    if (listener != null) {
                        Logger.debug(TAG, " mData len = " + receiveBuffer.array().length);
                        // The whole backing array is delivered; since its capacity equals the
                        // announced length, it holds exactly the payload.
                        listener.onDataReceived(receiveBuffer.array());
                    }
                    removeTimeout();
                    complete();
                }
                break;
        }
    }

    /**
     * Copies at most the space left in receiveBuffer, so bytes past the announced length are
     * dropped instead of overflowing the buffer.
     */
    private void putAvailable(byte[] src, int offset, int length) {
        int count = Math.min(length, receiveBuffer.remaining());
        if (count > 0) {
            receiveBuffer.put(src, offset, count);
        }
    }

    /**
     * Six bytes of local time: year minus 2000, month converted from Calendar's zero-based value
     * to 1-12, day, hour (0-23), minute and second.
     */
    public static byte[] getCurrentTimeBytes() {
        byte[] b = new byte[6];
        Calendar ca = Calendar.getInstance();
        b[0] = (byte) (ca.get(Calendar.YEAR) - 2000);
        b[1] = (byte) (ca.get(Calendar.MONTH) + 1);
        b[2] = (byte) (ca.get(Calendar.DAY_OF_MONTH));
        b[3] = (byte) (ca.get(Calendar.HOUR_OF_DAY));
        b[4] = (byte) (ca.get(Calendar.MINUTE));
        b[5] = (byte) (ca.get(Calendar.SECOND));
        Logger.debug(TAG, BytesUtil.toHex(b));
        return b;
    }

    @Override
    protected byte[] buildCommand() {
        // Capacity 21 is an upper bound; the packet is cut down to the bytes actually written.
        ByteBuffer buffer = ByteBuffer.allocate(21);
        // Little-endian order only affects the sequence short, which is written low byte first:
        // sequence 0x0102 goes out as 02 01.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0xa5);
        buffer.put((byte) 0x50);
        buffer.put((byte) 0x01);
        buffer.put(getCurrentTimeBytes());
        // 主模式
        buffer.put((byte) mainMode);
        // 子模式
        buffer.put((byte) subMode);
        // sequence
        buffer.putShort((short) sequence);
        // 时区
        buffer.put(TimeZoneOffset.getOffset());
        // 发送两个字节的byte
        buffer.put(byteOne);
        buffer.put(byteTwo);
        buffer.put((byte) (flagOne ? 1 : 0));
        buffer.put((byte) (flagTwo ? 1 : 0));
        if (channelIndex != (byte) -1) {
            buffer.put(channelIndex);
        }
        state = 0;
        restartTimeout();
        // Trimming to the write position drops the unused tail, so the request is one byte shorter
        // when the channel byte is omitted.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    /**
     * Clears timers through removeTimeout before starting the long timer, so a restart does not
     * leave an earlier timer armed next to the new one.
     */
    protected void restartTimeout() {
        Logger.debug(TAG, " getCommand() addTimeout");
        removeTimeout();
        startLongTimer();
    }

    protected void removeTimeout() {
        stopAllTimers();
    }

    @Override
    protected void onTimeout(String what, long extra) {
        // State returns to 0 and the listener gets onTimeout in place of data, then complete ends
        // the transaction.
        state = 0;
        if (listener != null) {
            listener.onTimeout();
        }
        complete();
    }

    /**
     * onDataReceived gets the assembled payload; onTimeout is called when the long timer fires
     * first.
     */
    public interface DeviceStateListener {
        void onTimeout();
        void onDataReceived(byte[] data);
    }
}
