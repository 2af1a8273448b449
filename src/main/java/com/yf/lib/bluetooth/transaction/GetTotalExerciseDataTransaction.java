/*
 * Reads one set of totals from the device and reports it as a single CameraStatus. start calls
 * onStart, sends a request with command 159 under the middle timer and enters state 1. A reply
 * with command 95 sizes dataBuffer from its payload length, is kept and echoed back, and moves to
 * state 2; a 159 echo only re-arms the timer. The next packet in state 2 is decoded little-endian
 * into the status object and passed to onData. Then the kept frame is echoed again, and onComplete
 * and complete follow. Responses in other states report onError.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.bluetooth.protocol.callback.TransactionCallback;
import com.yf.lib.bluetooth.protocol.model.CameraStatus;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class GetTotalExerciseDataTransaction extends DeviceTransaction {
    private static final String TAG = "l";
    private int state = 3;
    private ByteBuffer dataBuffer;
    private TransactionCallback listener;
    /**
     * Reset to 0 in start; its negation becomes the count field of each status.
     */
    private int dayIndex = 0;
    private byte[] responseValues;
    private String mid;
    private List<Integer> midList;
    private int dayCounter = 0;

    public GetTotalExerciseDataTransaction(List<Integer> midList,
                                           TransactionCallback callback) {
        this.midList = midList;
        // Without a callback a no-op one is used, so listener is never null.
        if (callback != null) {
            listener = callback;
        } else {
            listener = new TransactionCallback() {
                @Override public void onTimeout() {
                }

                @Override public void onData(CameraStatus exerciseData) {
                }

                @Override public void onError() {

                }

                @Override public void onStart() {

                }

                @Override public void onComplete() {

                }

                @Override public void onRunningTraining() {

                }

                @Override public void onRidingMode() {

                }
            };
        }
    }

    @Override public void handleResponse(byte[] value, Object... args) {
        // Each response stops the middle timer; branches that wait for more start it again.
        stopMiddleTimer();
        switch (state) {
            case 1:
                int dataCmdCode = PacketUtils.getCommandCode(value);
                Logger.error(TAG, " 1. GetTotalExerciseDataTransaction STATE_WAITING_CMD, code = " + dataCmdCode);
                if (dataCmdCode == 95) {
                    state = 2;
                    // The payload length from the 95 frame fixes the buffer size, and the decode
                    // in state 2 reads 14 bytes from it.
                    dataBuffer = ByteBuffer.allocate(PacketUtils.getPayloadLength(value));
                    dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    responseValues = value;
                    startMiddleTimer();
                    encodeAndSend(value);
                    return;
                } else if (dataCmdCode == 159) {
                    startMiddleTimer();
                    return;
                } else {
                    // Unknown codes move to state 4 and report onError; the break then reaches
                    // complete after the switch.
                    state = 4;
                    listener.onError();
                }
                break;
            case 2:
                Logger.error(TAG,
                    " 2. STATE_RECEIVING_DATA,value.length=" + value.length + ",dataBuff.remaining()=" + dataBuffer.remaining());
                // args[0] must be present; its text becomes the status name.
                mid = String.valueOf(args[0]);
                // A packet larger than the room left ends the transaction in state 4 without any
                // callback.
                if (dataBuffer.remaining() < value.length) {
                    state = 4;
                    complete();
                    return;
                }
                // The packet is stored and the buffer rewound, so the reads below start at byte 0.
                dataBuffer.put(value);
                ((Buffer) dataBuffer).rewind();

                Logger.error(TAG, " 2.1 value =  " + BytesUtil.toHex(value));
                CameraStatus CameraStatus = new CameraStatus();
                // Three little-endian ints go to channel, state and mode and a short to index, 14
                // bytes in all.
                CameraStatus.channel = dataBuffer.getInt();
                CameraStatus.state = dataBuffer.getInt();
                CameraStatus.mode = dataBuffer.getInt();
                CameraStatus.index = dataBuffer.getShort();
                CameraStatus.count = dayIndex * -1;
                CameraStatus.name = mid;
                Logger.error(TAG,
                    " 2.2 stepCount=" + CameraStatus.channel + ",distanceInCm=" + CameraStatus.state + ",calories=" + CameraStatus.mode
                        + ",totalTimeInMinute=" + CameraStatus.index + ",mid=" + mid + ",dayIndex=" + dayIndex);
                listener.onData(CameraStatus);
                if (responseValues != null) {
                    Logger.error(TAG, " responseValues = " + BytesUtil.toHex(responseValues));
                    // The saved 95 frame is sent again after the data has been handed over.
                    encodeAndSend(responseValues);
                }
                state = 3;
                listener.onComplete();
                complete();
                break;
            // Case 3 has no break, so a response after finishing logs both lines and reports
            // onError.
            case 3:
                Logger.error(TAG, " STATE_FINISHED");
            case 4:
                Logger.error(TAG, " STATE_ERROR");
                listener.onError();
                break;
        }
        complete();
    }

    @Override public void start() {
        listener.onStart();
        dayIndex = 0;
        dayCounter = 0;
        Logger.error(TAG, " 0. GetTotalExerciseDataTransaction onStart");
        requestTotalData();
    }

    private void requestTotalData() {
        Logger.error(TAG, " 获得总得步数和卡路里数据 startRead()");
        byte[] data = PacketUtils.buildPacket("H2DR", 159, 0, 0);
        // The middle timer starts before sending, so a reply that never comes ends in onTimeout.
        startMiddleTimer();
        sendPacket(data);
        state = 1;
    }

    @Override protected void onTimeout(String what, long extra) {
        stopMiddleTimer();
        listener.onTimeout();
        complete();
    }

    @Override public void onTransactionEvent(int what, int arg1, int arg2, Object... objects) {
        Logger.error(TAG, " onTransactionEvent里面的 event = " + what + ", param1 = " + arg1 + ", param2 = " + arg2);
        // Type-2 events map -18 to onRidingMode, -17 to onRunningTraining, -2 to onTimeout, 0 to
        // nothing and others to onError; both branches then call super.
        if (2 == what) {
            switch (arg1) {
                case -18:
                    listener.onRidingMode();
                    break;
                case -17:
                    listener.onRunningTraining();
                    break;
                case 0:
                    break;
                case -2:
                    listener.onTimeout();
                    break;
                default:
                    listener.onError();
                    break;
            }
            super.onTransactionEvent(what, arg1, arg2, objects);
        } else {
            super.onTransactionEvent(what, arg1, arg2, objects);
        }
    }

    @Override public long getTimeoutMs() {
        return 24 * 1000;
    }
}
