package com.yf.lib.bluetooth.transaction;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.Buffer;

public class GetBongDataTransaction extends GetExerciseDataTransaction {


    public static GetBongDataTransaction create(int count, boolean wait, ExerciseDataListener listener) {
        return new GetBongDataTransaction(count, wait, false, listener);
    }

    // Creates the transaction after waiting one second
    public static GetBongDataTransaction createAfterDelay(int count, boolean wait, ExerciseDataListener listener) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            return new GetBongDataTransaction(count, wait, true, listener);
        }

    }

    private GetBongDataTransaction(int count, boolean isBlocking, boolean isSleep, ExerciseDataListener listener) {
        super(listener);

        mStartCommand = 0xb6;
        mSendMetaCommand = 0x73;
        isNeedAutoContinue = false;
        mHeaderLen = 11;
        setFrameBytes(count);

        // MAX_VALUE selects the start command with bias 16; otherwise the meta response bias is 1
        // when blocking, 2 when sleeping (sleep wins), and 0 by default.
        if (count == Integer.MAX_VALUE) {
            Logger.info("GetBongDataTransaction", " setDataResponse COMMAND = mStartCommand");
            responseBias = 16;
            setDataResponse(PacketUtils.buildPacket("H2DR", mStartCommand, 0x00, responseBias));
        } else {
            Logger.info("GetBongDataTransaction", " setDataResponse COMMAND = mSendMetaCommand");
            if (isBlocking) responseBias = 1;
            if (isSleep) responseBias = 2;

            setDataResponse(new byte[]{0, 0, 0, 0, (byte) mSendMetaCommand, 0, (byte) responseBias, 0});
        }
    }

    @Override
    protected byte[] encodeAndSend(byte[] command) {
        int commandSequence = PacketUtils.getCommandCode(command);
        // A start command with sequence 0x11 goes out raw, with no header or checksum.
        if (commandSequence == mStartCommand && (PacketUtils.getSequenceNumber(command) == 0x11)) {
            sendPacket(command);
            return command;
        } else {
            return super.encodeAndSend(command);
        }
    }


    @Override
    protected boolean parseHeader() {
        // The header is read as a 4-byte size, a 4-byte decoded size and a 2-byte CRC; the data
        // request is sent before the size is checked.
        mStartTime = null;
        ((Buffer) mHeaderBuffer).position(0);

        mExerciseDataSize = mHeaderBuffer.getInt();
        mDecodeExerciseDataSize = mHeaderBuffer.getInt();
        mCrcChecksum = mHeaderBuffer.getShort(); //crc value
        notifyFinish();
        requestData();
        encodeAndSendWithOffset(mDataCmd, responseBias);
        Logger.log("GetBongDataTransaction", "handleMeta, mExerciseDataSize = " + mExerciseDataSize + ", mDecodeExerciseDataSize = " + mDecodeExerciseDataSize + ", mCrcChecksum = " + mCrcChecksum + ", change to STATE_RECEIVING_DATA, response mDataCmd = " + BytesUtil.toHex(mDataCmd));

        // A size of zero or less ends with state 3 and returns false, after the data request has
        // already been sent.
        if (0 >= mExerciseDataSize) {
            handleEmptyData();
            state = 3;
            return false;
        }

        return true;
    }

}
