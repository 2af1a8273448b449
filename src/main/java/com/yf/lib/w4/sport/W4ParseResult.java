/*
 * Splits a raw sport data payload into typed blocks with W4DataBlock.parse and routes each block
 * by its itemType to a parser that appends the decoded records to the matching public list. Types
 * 89 and 94 keep the raw bytes as status, 90 yields segment times, 95 days, 96 timezone records,
 * 97 heart rates, 98 minutes and 99 a label; any other type is ignored. All parsing happens in the
 * package-private constructor, so the lists are complete once it returns.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4ParseResult {

    public List<W4Label> labels = new ArrayList<>();

    public List<W4Minute> minutes = new ArrayList<>();

    public List<W4HeartRate> heartRates = new ArrayList<>();

    public List<W4WeLoopDay> w4WeLoopDays = new ArrayList<>();

    public List<W4TimezoneRecord> w4TimezoneRecords = new ArrayList<>();

    public List<W4SportSegmentTime> w4SportSegmentTimes = new ArrayList<>();

    /**
     * Returns the list field itself, so changes made through it show up in this result.
     */
    public List<W4SportSegmentTime> getW4SportSegmentTimes() {
        return w4SportSegmentTimes;
    }

    public byte[] status;
    W4ParseResult(byte[] sportdata){
        // A null payload leaves every list empty and status null.
        if (null == sportdata) {
            return;
        }
        List<W4DataBlock> blocks = W4DataBlock.parse(sportdata);
        for (W4DataBlock block : blocks) {
            byte[] data = block.data;
            if (null == data || data.length == 0) {
                // This returns rather than skipping, so an empty block ends parsing and any blocks
                // after it are not read.
                return;
            }

            switch (block.itemType) {
                case 89:
                case 94:
                    // Both status types write the same field, so the last such block wins.
                    parseStauts(block.data);
                    break;
                case 90:
                    parseTimeSegments(block.data);
                    break;
                case 95:
                    parseWeLoopdays(block.data);
                    break;
                case 96:
                    parseTimezones(block.data);
                    break;
                case 97:
                    parseHearts(block.data);
                    break;
                case 98:
                    parseMinutes(block.data);
                    break;
                case 99:
                    parseLabel(block.data);
                    break;

            }
        }
    }



    private void parseTimeSegments(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()){
            W4SportSegmentTime time = new W4SportSegmentTime(buffer);
            w4SportSegmentTimes.add(time);
        }
    }
    private void parseLabel(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Only one label is read per block, and any bytes after it are left unread.
        W4Label label = new W4Label(buffer);
        labels.add(label);
    }

    private void parseMinutes(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Each W4Minute consumes 30 bytes, so the block length must be a multiple of 30 or the
        // final read throws BufferUnderflowException.
        while (buffer.hasRemaining()){
            W4Minute minute = new W4Minute(buffer);
            minutes.add(minute);
        }
    }

    private void parseHearts(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()){
            W4HeartRate heartRate = new W4HeartRate(buffer);
            heartRates.add(heartRate);
        }
    }

    private void parseTimezones(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()){
            W4TimezoneRecord record = new W4TimezoneRecord(buffer);
            w4TimezoneRecords.add(record);
        }
    }

    private void parseWeLoopdays(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()){
            W4WeLoopDay day = new W4WeLoopDay(buffer);
            w4WeLoopDays.add(day);
        }
    }

    private void parseStauts(byte[] content) {
        // Keeps a reference to the block's array rather than a copy.
        status = content;
    }

}
