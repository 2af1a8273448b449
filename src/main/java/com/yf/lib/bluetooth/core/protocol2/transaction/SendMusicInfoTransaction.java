package com.yf.lib.bluetooth.core.protocol2.transaction;

import com.yf.lib.bluetooth.protocol2.CharsetConstants;

import java.nio.ByteBuffer;

/**
 * Tells the device what the phone's music player is playing (command 0x58): whether a player is
 * active, then the three texts (as the parameter names them: model, serial, firmware), each as a
 * length byte and at most 40 UTF-8 bytes.
 */
public class SendMusicInfoTransaction extends AckTransaction {

    private static final int MAX_TEXT = 40;

    private final byte[][] texts;
    private final boolean connected;

    public SendMusicInfoTransaction(String model, String serial, String firmware, boolean connected) {
        // No listener, so the outcome of this command is reported to no one.
        super(0x58, null);
        this.texts = new byte[][]{encode(model), encode(serial), encode(firmware)};
        this.connected = connected;
    }

    private static byte[] encode(String text) {
        // A null text is sent as empty, with length byte 0.
        byte[] raw = (text == null ? "" : text).getBytes(CharsetConstants.UTF8);
        if (raw.length <= MAX_TEXT) {
            return raw;
        }
        // Only the first 40 bytes are kept, so the length fits in one byte and within the device's
        // limit.
        byte[] cut = new byte[MAX_TEXT];
        System.arraycopy(raw, 0, cut, 0, MAX_TEXT);
        return cut;
    }

    @Override
    int getPayloadLength() {
        // 1 for the player flag, then a length byte plus the text for each. Texts of 3, 0 and 40
        // bytes give 1 + 4 + 1 + 41 = 47.
        int length = 1;
        for (byte[] text : texts) {
            length += 1 + text.length;
        }
        return length;
    }

    @Override
    void writePayload(ByteBuffer buffer) {
        buffer.put((byte) (connected ? 1 : 0));
        for (byte[] text : texts) {
            buffer.put((byte) text.length);
            buffer.put(text);
        }
    }
}
