/*
 * Downloads one exercise record from the device in phases tracked by state. start sends the start
 * command on channelIndex and waits in state 5. The device's meta-command frame is echoed back,
 * and the meta reply that follows is checked, stored in headerBuffer and parsed for start time,
 * data size and expected CRC. A data-command frame then sizes dataBuffer and is kept as
 * responseCommand; it is sent again each time frameBytes of data have arrived, to ask for more.
 * When dataBuffer holds the announced size, the data's CRC16 is checked and the listener gets the
 * bytes, or a failure, no-data, timeout or cancel callback.
 */
package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GetExerciseDataTransaction extends DeviceTransaction {
    protected ExerciseDataListener listener;
    /**
     * Copy of the data-command frame from state 7; it is sent again to request each further block
     * and once more after the last one.
     */
    protected byte[] responseCommand;
    /**
     * Sized to headerLength in start and filled from one meta reply in state 6.
     */
    protected ByteBuffer headerBuffer;
    protected ByteBuffer dataBuffer;
    /**
     * Byte count, twice the 16-bit word count given in the header; totalBytes holds the same
     * value.
     */
    protected long exerciseDataSize;
    protected long totalBytes;

    protected Calendar startTime;
    protected short expectedCrc;
    /**
     * Protocol phase: 5 waits for the meta or start command echo, 6 for meta data, 7 for the data
     * command, 8 receives data, 3 is finished and 4 is error.
     */
    protected int state = 3;

    /**
     * Bytes to receive before responseCommand is sent again; subclasses change it through
     * setFrameBytes.
     */
    private int frameBytes = 128;
    /**
     * When true, finishing waits for one more response, handled in state 3, before notifying; when
     * false, the listener is notified at once.
     */
    protected boolean autoContinue = true;

    /**
     * Bytes received since the last data request, counting any bytes that did not fit in
     * dataBuffer.
     */
    private int bytesInFrame;
    private String mid;
    protected int startCommand;
    protected int metaCommand;
    protected byte channelIndex;
    /**
     * Set by onTimeout so a later type-2 event with arg1 4 does not also report onCancel.
     */
    private boolean selfCancelled;
    protected int headerLength;
    /**
     * No-op listener used when null is passed, so callbacks can be made without null checks.
     */
    private static final ExerciseDataListener EMPTY_LISTENER = new ExerciseDataListener() {
        @Override public void onStart() {
        }

        @Override public void onProgress(long total, long read) {
        }

        @Override public void onFail(StopCode stopCode) {
        }

        @Override public void onSuccess(byte[] data, long count, Calendar calendar, String mid) {
        }

        @Override public void onTimeout() {
        }

        @Override public void onNoData() {
        }

        @Override public void onCancel() {
        }
    };

    /**
     * Enables the longer pause when the received total is a multiple of 512.
     */
    private boolean delayOnBoundary;

    public GetExerciseDataTransaction(ExerciseDataListener listener) {
        if (listener == null) {
            this.listener = EMPTY_LISTENER;
        } else {
            this.listener = listener;
        }
        // Protected defaults so subclasses can replace the commands, channel and header length.
        startCommand = 160;
        metaCommand = 98;
        channelIndex = 0;
        headerLength = 11;
        delayOnBoundary = true;
    }

    protected void setFrameBytes(int frameBytes) {
        this.frameBytes = frameBytes;
    }

    /**
     * Reads the header little-endian from index 0: year short, month (converted to Calendar's
     * zero-based month), day, hour and minute. Then it reads the data length in 16-bit words and
     * the expected CRC, 10 bytes in all. A length word of 0x0100 gives 256 words, so
     * exerciseDataSize is 512. It then moves to state 7, restarts the long timer and sends a fixed
     * 8-byte frame with metaCommand at index 4.
     */
    protected boolean parseHeader() {
        startTime = new GregorianCalendar(headerBuffer.getShort(), headerBuffer.get() - 1, headerBuffer.get(),
                headerBuffer.get(), headerBuffer.get(), 0);
        Logger.debug("GetExerciseDataTransaction", " time: " + new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(startTime.getTime()));
        exerciseDataSize = (headerBuffer.getShort() & 0xFFFF) * 2; // 2字节
        totalBytes = exerciseDataSize;
        Logger.debug("GetExerciseDataTransaction", "count: " + exerciseDataSize);
        expectedCrc = headerBuffer.getShort();
        state = 7;
        byte[] data = new byte[] { 0, 0, 0, 0, (byte) metaCommand, 0, 0, 70 };
        sendNextCommand();
        encodeAndSendWithOffset(data, channelIndex);
        return true;
    }

    @Override public void handleResponse(byte[] value, Object... args) {
        // Every response first stops all three timers; each branch that expects more restarts the
        // long timer through sendNextCommand.
        resetState();
        switch (state) {
            // Reached after the final data block when autoContinue is true: the next response
            // triggers cleanup and the final notification.
            case 3:
                Logger.info("GetExerciseDataTransaction", " onGetValue STATE_FINISHED");
                cleanup();
                notifyFinish();
                return;
            case 4:
                Logger.info("GetExerciseDataTransaction", " onGetValue STATE_ERROR");
                cleanup();
                return;
            case 5:
                Logger.info("GetExerciseDataTransaction",
                    " onGetValue STATE_WAITING_META_CMD value = " + BytesUtil.toHex(value));
                int firstCmd = PacketUtils.getCommandCode(value);
                // The meta-command frame is echoed back on channelIndex, and the reply to that
                // echo is handled as meta data in state 6.
                if (firstCmd == metaCommand) {
                    // 获得同步内容
                    Logger.debug("GetExerciseDataTransaction", " code = mSendMetaCommand");
                    state = 6;
                    sendNextCommand();
                    encodeAndSendWithOffset(value, channelIndex);
                    Logger.info("GetExerciseDataTransaction",
                        " response value = " + BytesUtil.toHex(value) + ", set channelIndex to " + channelIndex);
                } else if (firstCmd == startCommand) {
                    // 获得同步头
                    Logger.debug("GetExerciseDataTransaction", " code = mStartCommand");
                    // The start command echo only restarts the timer; the state stays 5.
                    sendNextCommand();
                } else {
                    state = 4;
                    returnFail(StopCode.errorUnknown);
                }
                return;
            case 6:
                Logger.info("GetExerciseDataTransaction",
                    " onGetValue STATE_RECEIVING_META, mMetaBuf.remaining() = " + headerBuffer.remaining() + ", value.length = "
                        + value.length);
                // Length 10 is accepted; length 11 carries a status in its last byte, so a device
                // busy with training or riding mode fails here.
                StopCode status = checkMetaResponse(value);
                if (status != StopCode.success) {
                    returnFail(status);
                    return;
                }
                Logger.info("GetExerciseDataTransaction", " step meta = " + BytesUtil.toHex(value));
                // Stored, then rewound to position 0 so parseHeader reads from the first byte.
                headerBuffer.put(value);
                ((Buffer) headerBuffer).rewind();
                if (!parseHeader()) {
                    cleanup();
                }
                return;
            case 7:
                Logger.info("GetExerciseDataTransaction", " onGetValue STATE_WAITING_DATA_CMD");
                // prepareFrameBuffer allocates dataBuffer from exerciseDataSize, so this state
                // relies on parseHeader having run.
                prepareFrameBuffer();
                setDataResponse(value);
                // requestData moves to state 8 before the echo is sent, so the first data packet
                // is already handled as data.
                sleep(100);
                requestData();
                encodeAndSendWithOffset(value, channelIndex);
                return;
            case 8:
                Logger.info("GetExerciseDataTransaction", " onGetValue STATE_RECEIVING_DATA");
                // args[0] must be supplied with each data packet; its text is kept as mid and
                // passed to onSuccess.
                mid = String.valueOf(args[0]);
                bytesInFrame += value.length;
                // Copies only what fits, so bytes beyond exerciseDataSize are dropped; the
                // progress total stays exerciseDataSize.
                int count = Math.min(value.length, dataBuffer.remaining());
                if (count > 0) {
                    dataBuffer.put(value, 0, count);
                }
                String toLog = "read: " + BytesUtil.toHex(value) + ", " + dataBuffer.position() + ", " + exerciseDataSize;
                Logger.debug("GetExerciseDataTransaction", " mTotalFrameBuf " + toLog);
                listener.onProgress(exerciseDataSize, dataBuffer.position());
                Logger.debug("GetExerciseDataTransaction",
                    " mTotalFrameBuf.position() = " + dataBuffer.position() + ", mExerciseDataSize = " + exerciseDataSize);
                if (dataBuffer.position() < exerciseDataSize) {
                    sendNextCommand();
                    Logger.debug("GetExerciseDataTransaction", " mBytesInFrame = " + bytesInFrame + " , frameBytes = " + frameBytes);
                    // Example: with frameBytes 128 and 20-byte packets, the seventh packet brings
                    // bytesInFrame to 140, so it resets to 0 and responseCommand is sent again. At
                    // positions 512, 1024 and so on the pause is 500 ms instead of 100 ms.
                    if (bytesInFrame >= frameBytes) {
                        bytesInFrame = 0;
                        // 每满512字节多等一会
                        boolean needDelay = delayOnBoundary && (dataBuffer.position() % 512) == 0;
                        sleep(needDelay ? 500 : 100);
                        requestData();
                        Logger.debug("GetExerciseDataTransaction", " mBytesInFrame >= frameBytes response(Command) = " + BytesUtil.toHex(
                            responseCommand));
                        encodeAndSendWithOffset(responseCommand, channelIndex);
                    }
                } else {
                    // All announced bytes are in: state goes to 3, and responseCommand is sent one
                    // last time after a 500 ms pause.
                    bytesInFrame = 0;
                    state = 3;
                    Logger.debug("GetExerciseDataTransaction",
                        " mState = STATE_FINISHED response(Command) = " + BytesUtil.toHex(responseCommand));
                    sleep(500);
                    encodeAndSendWithOffset(responseCommand, channelIndex);
                    // With autoContinue the long timer is armed and the next response, handled in
                    // state 3, finishes the transaction.
                    if (autoContinue) {
                        sendNextCommand();
                    } else {
                        cleanup();
                        notifyFinish();
                    }
                }
                return;
            default:
                returnFail(StopCode.errorUnknown);
                return;
        }
    }

    /**
     * Maps the meta reply's length and, for 11-byte replies, its last byte: 0 is success, 1
     * runningTraining, 2 ridingMode, anything else errorUnknown. Lengths other than 10 or 11 give
     * errorUnknown.
     */
    private StopCode checkMetaResponse(byte[] value) {
        if (value.length == 10) {
            // OK
        } else if (value.length == 11) {
            byte lastByte = PacketUtils.getLastByte(value);
            Logger.info("GetExerciseDataTransaction", "checkValue, errorCode = " + lastByte);
            if (lastByte == 0) {
            } else if (lastByte == 1) {
                return StopCode.runningTraining;
            } else if (lastByte == 2) {
                return StopCode.ridingMode;
            } else {
                return StopCode.errorUnknown;
            }
        } else {
            return StopCode.errorUnknown;
        }
        return StopCode.success;
    }

    private void cleanup() {
        resetState();
        complete();
    }

    protected void notifyFinish() {
        Logger.debug("GetExerciseDataTransaction",
            " mExerciseDataSize = " + exerciseDataSize + " , mTotalFrameBuf.position() " + dataBuffer.position());
        // Data counts only if a size was announced and at least one byte arrived; otherwise
        // onNoData. A CRC mismatch or any other exception during verification reports
        // errorUnknown.
        if (exerciseDataSize > 0 && dataBuffer.position() > 0) {
            try {
                byte[] valueBytes = verifyCrcAndGetData();
                listener.onSuccess(valueBytes, valueBytes.length, startTime, mid);
            } catch (Exception e) {
                Logger.debug("GetExerciseDataTransaction", " doFinish中的onReadDataFail");
                listener.onFail(StopCode.errorUnknown);
            }
        } else {
            listener.onNoData();
        }
    }

    /**
     * Final so every data request sets state 8 and arms the long timer together.
     */
    protected final void requestData() {
        state = 8;
        sendNextCommand();
    }

    /**
     * selfCancelled is set before exitWith(4) so onTransactionEvent skips onCancel for an arg1 of
     * 4; the listener gets onTimeout here.
     */
    @Override protected void onTimeout(String what, long extra) {
        selfCancelled = true;
        exitWith(4);
        if (listener != null) {
            listener.onTimeout();
        }
    }

    /**
     * Existing timers are stopped first, so afterwards only the long timer is running.
     */
    protected void sendNextCommand() {
        resetState();
        startLongTimer();
    }

    protected void resetState() {
        stopShortTimer();
        stopMiddleTimer();
        stopLongTimer();
    }

    protected void prepareFrameBuffer() {
        bytesInFrame = 0;
        dataBuffer = ByteBuffer.allocate((int) exerciseDataSize);
        dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    // 当前正在传输的数据的命令
    protected void setDataResponse(byte[] value) {
        responseCommand = Arrays.copyOf(value, value.length);
        Logger.info("GetExerciseDataTransaction", " setDataResponse Command = " + BytesUtil.toHex(responseCommand));
    }

    /**
     * CRC16 runs over the whole backing array, which has exactly exerciseDataSize bytes, seeded
     * with 0xFFFF; a mismatch throws so that notifyFinish reports failure.
     */
    protected byte[] verifyCrcAndGetData() throws Exception {
        byte[] allBytes = dataBuffer.array();
        short crc = PacketUtils.crc16(allBytes, allBytes.length, (short) 0xFFFF);
        Logger.debug("GetExerciseDataTransaction",
            String.format("crc: need %04x, return %04x", expectedCrc, crc));
        if (crc != expectedCrc) {
            throw new Exception("crc error");
        }
        return allBytes;
    }

    /**
     * Blocks the calling thread; an interrupt only ends the pause early and is logged.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Logger.debug("GetExerciseDataTransaction", e.getMessage());
        }
    }

    private void returnFail(StopCode reason) {
        Logger.debug("GetExerciseDataTransaction", " returnFail中的onReadDataFail, yfBtStopCode = " + reason);
        cleanup();
        listener.onFail(reason);
    }

    /**
     * state is set to 5 only after the packet is sent and the timer armed; the first response is
     * handled in state 5.
     */
    @Override public void start() {
        byte[] request = PacketUtils.buildPacket("H2DR", startCommand, 0, channelIndex);
        Logger.debug("GetExerciseDataTransaction", " Syncdata channelIndex = " + channelIndex);
        headerBuffer = ByteBuffer.allocate(headerLength);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) headerBuffer).rewind();
        if (listener != null) {
            listener.onStart();
        }
        state = 1;
        Logger.debug("GetExerciseDataTransaction", " start sync = " + BytesUtil.toHex(request));
        sendPacket(request);
        sendNextCommand();
        state = 5;
    }

    /**
     * Maps type-2 events to callbacks: -18 ridingMode, -17 runningTraining, -3 cancel, 4 cancel
     * unless this transaction timed itself out, 0 nothing, -2 timeout, anything else errorUnknown.
     * Every event is then passed to super.
     */
    @Override public void onTransactionEvent(int what, int arg1, int arg2, Object... objects) {
        if (2 == what) {
            switch (arg1) {
                case -18:
                    listener.onFail(StopCode.ridingMode);
                    break;
                case -17:
                    listener.onFail(StopCode.runningTraining);
                    break;
                case -3:
                    listener.onCancel();
                    break;
                case 4:
                    Logger.debug("GetExerciseDataTransaction",
                        " isSelfCancel = " + selfCancelled + ", event = " + what);
                    if (!selfCancelled) {
                        listener.onCancel();
                    }
                    break;
                case 0:
                    break;
                case -2:
                    if (listener != null) {
                        Logger.debug("GetExerciseDataTransaction", "EVT_TIMEOUT");
                        listener.onTimeout();
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onFail(StopCode.errorUnknown);
                        Logger.debug("GetExerciseDataTransaction",
                            " onTransactionEvent中的onReadDataFail param1 = " + arg1 + ", event = " + what + ", param2 = " + arg2);
                    }
                    break;
            }
        }
        super.onTransactionEvent(what, arg1, arg2, objects);
    }

    @Override public long getTimeoutMs() {
        // Twenty minutes, 1,200,000 ms, for the whole download.
        return 20 * 60 * 1000;
    }

    public interface ExerciseDataListener {
        void onStart();

        void onProgress(long total, long read);

        void onFail(StopCode errorCode);

        void onSuccess(byte[] body, long count, Calendar startTime, String mid);

        void onTimeout();

        void onNoData();

        void onCancel();
    }
}
