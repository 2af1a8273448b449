/*
 * Fetches dial information through a short exchange of packets driven by a state field. start
 * sends the request and moves to state 1. handleResponse then expects the echoed request code,
 * then a frame with code 93, which is saved and sent back encoded. After that comes a reply whose
 * bytes 6 to 11 become three hex strings for the listener. Any response that does not fit the
 * current state reports onError and completes the transaction. Transaction events of type 2 become
 * timeout, cancel or error callbacks; events of other types go to the superclass.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import java.util.Arrays;

public class GetDialInfoTransaction extends DeviceTransaction {
    private static final String TAG = "j";
    private DialInfoListener listener;
    /**
     * -1 until start runs, so a response that arrives before start falls to the default branch and
     * reports onError.
     */
    private int state = -1;
    private byte[] firstFrame;
    private byte[] responseData;

    public GetDialInfoTransaction(DialInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleResponse(byte[] onGetValue, Object... args) {
        Logger.debug(TAG, " onGetValue = " + BytesUtil.toHex(onGetValue));
        switch (state) {
            case 1:
                int dataCmdCode = PacketUtils.getCommandCode(onGetValue);
                if (dataCmdCode == 154) {
                    Logger.debug(TAG, "1. STATE_WAITING_RESPONSE = " + dataCmdCode + ", value = " + BytesUtil.toHex(onGetValue));
                    state = 2;
                    return;
                }
                break;
            case 2:
                int dataCmdCode2 = PacketUtils.getCommandCode(onGetValue);
                Logger.debug(TAG, " 2. STATE_RECEIVER_DATA = " + dataCmdCode2 + ", value = " + BytesUtil.toHex(onGetValue));
                if (dataCmdCode2 == 93) {
                    // Kept as a copy so the frame can be sent again in state 3 even if the caller
                    // reuses the array.
                    firstFrame = Arrays.copyOf(onGetValue, onGetValue.length);
                    encodeAndSend(onGetValue);
                    state = 3;
                    return;
                }
                break;
            case 3:
                int code = PacketUtils.getCommandCode(onGetValue);
                Logger.debug(TAG, "3. STATE_WARTING_SEND_DATA = " + code + ", value = " + BytesUtil.toHex(onGetValue));
                // The saved code-93 frame is sent again, and this reply itself is the data parsed
                // for the listener.
                encodeAndSend(firstFrame);
                state = 4;
                responseData = onGetValue;
                if (listener != null) {
                    // The callback happens here; if a response is still handled in state 4, the
                    // same words are reported a second time.
                    listener.onDialInfo(parseHexWords(responseData));
                }
                complete();
                return;
            case 4:
                int code2 = PacketUtils.getCommandCode(onGetValue);
                Logger.debug(TAG, "4. STATE_SEND_DATA_RESPONSE = " + code2 + ", value = " + BytesUtil.toHex(onGetValue));
                if (listener != null) {
                    listener.onDialInfo(parseHexWords(responseData));
                }
                complete();
                return;
            default:
                break;
        }
        if (listener != null) {
            listener.onError();
        }
        complete();
    }

    /**
     * Builds each word high byte first from a little-endian pair; for example, data[6]=0x34 and
     * data[7]=0x12 give "1234". Needs at least 12 bytes. %02x on a byte prints two unsigned hex
     * digits, so 0xFF gives "ff".
     */
    private String[] parseHexWords(byte[] data) {
        // 6, 7
        String s1 = String.format("%02x%02x", data[7], data[6]);
        // 8, 9
        String s2 = String.format("%02x%02x", data[9], data[8]);
        // 10, 11
        String s3 = String.format("%02x%02x", data[11], data[10]);
        return new String[] { s1, s2, s3 };
    }

    @Override
    public void start() {
        Logger.debug(TAG, "获得表盘信息onStart");
        byte[] command = PacketUtils.buildPacket("H2DR", 154, 9, 0);
        if (listener != null) {
            listener.onStart();
        }
        sendPacket(command);
        state = 1;
    }


    @Override
    public void onTransactionEvent(int what, int arg1, int arg2, Object... objects) {
        // Type-2 events are handled here without calling super; arg1 values 0 and 4 produce no
        // callback.
        if (2 == what) {
            switch (arg1) {
                case 0:
                case 4:
                    break;
                case -2:
                    Logger.debug(TAG, " 获得表盘事务超时 ");
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    break;
                case -3:
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
            }
        } else {
            super.onTransactionEvent(what, arg1, arg2, objects);
        }
    }

    @Override
    public long getTimeoutMs() {
        return 10000;
    }

    public interface DialInfoListener {
        void onDialInfo(String[] words);
        void onError();
        void onCancel();
        void onTimeout();
        void onStart();
    }

}
