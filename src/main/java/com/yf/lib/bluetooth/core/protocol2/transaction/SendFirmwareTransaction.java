package com.yf.lib.bluetooth.core.protocol2.transaction;

import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.transaction.DeviceTransaction;
import com.yf.lib.bluetooth.transaction.TransactionListener;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sends a firmware image to the device. A header goes first: 0xA5, 0x43, the firmware version and
 * the image length as little-endian ints. Each answer of the device that starts with 0xA5 asks
 * for the next block of at most 400 bytes; the answer to the last block ends the transfer. Any
 * other answer fails it, and so does a silence longer than the long timer. Cancelling ends it
 * with code 4.
 */
public class SendFirmwareTransaction extends DeviceTransaction {

    private static final String TAG = "SendFirmwareTransaction";
    private static final int BLOCK_SIZE = 400;

    private final byte[] data;
    private final int version;
    private TransactionListener listener;
    private ByteBuffer buffer;

    public SendFirmwareTransaction(byte[] data, int version, TransactionListener listener) {
        // A null image is sent as an empty one: a header with length 0, and the first answer
        // completes the transfer.
        this.data = data == null ? new byte[0] : data;
        this.version = version;
        this.listener = listener;
    }

    private byte[] buildHeader() {
        // 1 + 1 + 4 + 4 bytes: start byte, command, version, image length.
        ByteBuffer bb = ByteBuffer.allocate(10);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0xA5);
        bb.put((byte) 0x43);
        bb.putInt(version);
        bb.putInt(data.length);
        return bb.array();
    }

    @Override
    public void start() {
        // Wrapped anew on every start so the transfer always begins at byte 0.
        buffer = ByteBuffer.wrap(data);
        TransactionListener l = listener;
        if (l != null) {
            l.onStart();
        }
        // The timer runs before the header is sent, so a header that goes unanswered also times
        // out.
        startLongTimer();
        sendPacket(buildHeader());
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        // Each answer stops the timer. It restarts only when another block goes out, so the limit
        // applies per block.
        stopLongTimer();
        if (value == null || value.length == 0 || (value[0] & 0xff) != 0xA5) {
            Logger.error(TAG, "unexpected answer, transfer failed");
            exitWith(-1);
            return;
        }
        TransactionListener l = listener;
        // The answer to the last block, or to the header of an empty image, finishes the transfer.
        if (buffer.remaining() == 0) {
            listener = null;
            if (l != null) {
                l.onSuccess();
            }
            complete();
            return;
        }
        // A 1000-byte image goes as 400, 400 and 200 bytes, with progress 400, 800 and 1000 of
        // 1000.
        byte[] block = new byte[Math.min(BLOCK_SIZE, buffer.remaining())];
        buffer.get(block);
        if (l != null) {
            l.onProgress(buffer.position(), data.length);
        }
        startLongTimer();
        sendCommand(block, 20);
    }

    @Override
    protected void onTimeout(String tag, long delay) {
        exitWith(-2);
    }

    @Override
    public void onTransactionEvent(int code, int result, int exception, Object... additionalData) {
        if (ModeChecker.isBusy(code) && result != 0) {
            TransactionListener l = listener;
            listener = null;
            if (l != null) {
                // 4 is the cancel code and -2 the timeout from onTimeout. Any other failure, -1
                // included, is an error.
                if (result == 4) {
                    l.onCancel();
                } else if (result == -2) {
                    l.onTimeout();
                } else {
                    l.onError();
                }
            }
        }
        super.onTransactionEvent(code, result, exception, additionalData);
    }

    @Override
    public long getTimeoutMs() {
        // The whole image may take minutes; each block has the long timer of its own.
        return 30 * 60 * 1000L;
    }
}
