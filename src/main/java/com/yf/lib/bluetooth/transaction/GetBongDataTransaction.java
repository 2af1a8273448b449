/*
 * Configures the inherited exercise-data download for command 0xb6 with meta command 0x73 and an
 * 11-byte header, taking a channel index from the constructor flags. A count of Integer.MAX_VALUE
 * builds a full H2DR packet for 0xb6 on channel 16, while other counts build an eight-byte
 * response carrying 0x73 and the channel. parseHeader reads two sizes and a CRC from the header
 * buffer, prepares for data and replies with the channel as sequence number; a non-positive size
 * finishes at once.
 */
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
            // Because the return sits in finally, the transaction is built even when the sleep is
            // interrupted, which is only printed; the sleep blocks the calling thread.
            return new GetBongDataTransaction(count, wait, true, listener);
        }

    }

    private GetBongDataTransaction(int count, boolean isBlocking, boolean isSleep, ExerciseDataListener listener) {
        super(listener);

        startCommand = 0xb6;
        metaCommand = 0x73;
        autoContinue = false;
        headerLength = 11;
        setFrameBytes(count);

        if (count == Integer.MAX_VALUE) {
            Logger.info("GetBongDataTransaction", " setDataResponse COMMAND = mStartCommand");
            channelIndex = 16;
            setDataResponse(PacketUtils.buildPacket("H2DR", startCommand, 0x00, channelIndex));
        } else {
            Logger.info("GetBongDataTransaction", " setDataResponse COMMAND = mSendMetaCommand");
            // With both flags set isSleep wins and the channel is 2; with neither, channelIndex
            // keeps the value it already had.
            if (isBlocking) channelIndex = 1;
            if (isSleep) channelIndex = 2;

            setDataResponse(new byte[]{0, 0, 0, 0, (byte) metaCommand, 0, (byte) channelIndex, 0});
        }
    }

    @Override
    protected byte[] encodeAndSend(byte[] command) {
        int commandSequence = PacketUtils.getCommandCode(command);
        // The start command with sequence number 0x11 is sent unchanged, keeping its own header
        // and checksum; all other packets are copied and re-encoded by the base method.
        if (commandSequence == startCommand && (PacketUtils.getSequenceNumber(command) == 0x11)) {
            sendPacket(command);
            return command;
        } else {
            return super.encodeAndSend(command);
        }
    }


    @Override
    protected boolean parseHeader() {
        // Header layout from position 0: an int data size, an int total byte count and a short
        // CRC, read in the header buffer's byte order.
        startTime = null;
        ((Buffer) headerBuffer).position(0);

        exerciseDataSize = headerBuffer.getInt();
        totalBytes = headerBuffer.getInt();
        expectedCrc = headerBuffer.getShort(); //crc value
        prepareFrameBuffer();
        requestData();
        // The data response goes out with channelIndex as its sequence number before the size is
        // checked, so it is sent even for an empty download.
        encodeAndSendWithOffset(responseCommand, channelIndex);
        Logger.info("GetBongDataTransaction", "handleMeta, mExerciseDataSize = " + exerciseDataSize + ", mDecodeExerciseDataSize = " + totalBytes + ", mCrcChecksum = " + expectedCrc + ", change to STATE_RECEIVING_DATA, response mDataCmd = " + BytesUtil.toHex(responseCommand));

        // A size of zero or less finishes at once, sets state 3 and returns false.
        if (0 >= exerciseDataSize) {
            notifyFinish();
            state = 3;
            return false;
        }

        return true;
    }

}
