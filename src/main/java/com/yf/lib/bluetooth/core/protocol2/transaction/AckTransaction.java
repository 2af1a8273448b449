package com.yf.lib.bluetooth.core.protocol2.transaction;

import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.protocol2.Checksum;
import com.yf.lib.bluetooth.transaction.DeviceTransaction;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A setting sent as one packet: 0xA5, the command code, the payload (little-endian) and a
 * checksum byte. The device answers with three bytes, 0xA5, the command code and 1 when it took
 * the setting; anything else is a refusal. No answer within the short timer is a timeout.
 */
abstract class AckTransaction extends DeviceTransaction {

    private final int commandCode;
    private CommandListener listener;

    AckTransaction(int commandCode, CommandListener listener) {
        this.commandCode = commandCode;
        this.listener = listener;
    }

    /**
     * Number of payload bytes written by {@link #writePayload}.
     */
    abstract int getPayloadLength();

    abstract void writePayload(ByteBuffer buffer);

    byte[] buildCommand() {
        // The start byte and command code, then the payload, then a last byte for
        // Checksum.setChecksum. A 5-byte payload gives an 8-byte packet.
        ByteBuffer bb = ByteBuffer.allocate(2 + getPayloadLength() + 1);
        // Multi-byte payload values (ints) go out little-endian for every subclass.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0xA5);
        bb.put((byte) commandCode);
        writePayload(bb);
        byte[] command = bb.array();
        Checksum.setChecksum(command);
        return command;
    }

    private boolean isSuccessResponse(byte[] response) {
        // The & 0xff compares bytes unsigned, because 0xA5 is negative as a Java byte.
        return response != null && response.length == 3 && (response[0] & 0xff) == 0xA5
                && (response[1] & 0xff) == commandCode && response[2] == 0x01;
    }

    @Override
    public void start() {
        byte[] command = buildCommand();
        Logger.debug(getClass().getSimpleName(), "send " + BytesUtil.toHex(command));
        sendPacket(command);
        // Copied to a local because the outcome paths set the field to null.
        CommandListener l = listener;
        if (l != null) {
            l.onStart();
        }
        // Clears any timer left from before, so only the short timer waits for the answer.
        stopAllTimers();
        startShortTimer();
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        stopAllTimers();
        if (isSuccessResponse(value)) {
            CommandListener l = listener;
            // Cleared before notifying so the listener hears exactly one outcome;
            // onTransactionEvent skips a null listener.
            listener = null;
            if (l != null) {
                l.onSuccess();
            }
            complete();
        } else {
            CommandListener l = listener;
            listener = null;
            if (l != null) {
                l.onError();
            }
            // -1 is a refusal, and the listener has already been told onError.
            exitWith(-1);
        }
    }

    @Override
    protected void onTimeout(String tag, long delay) {
        // -2 marks the timeout, which onTransactionEvent turns into onTimeout.
        exitWith(-2);
    }

    /**
     * The end of the transaction reaches the listener when nothing else did: a timeout (-2) as a
     * timeout, any other failure as an error.
     */
    @Override
    public void onTransactionEvent(int code, int result, int exception, Object... additionalData) {
        if (ModeChecker.isBusy(code) && result != 0) {
            CommandListener l = listener;
            listener = null;
            if (l != null) {
                if (result == -2) {
                    l.onTimeout();
                } else {
                    l.onError();
                }
            }
        }
        super.onTransactionEvent(code, result, exception, additionalData);
    }
}
