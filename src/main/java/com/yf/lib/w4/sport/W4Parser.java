/*
 * Bridges Java callers to a native sport-data library. Static methods pack Java objects into
 * little-endian byte arrays, pass them to native methods, and wrap the returned bytes in result
 * objects or lists of decoded records. The static initializer loads the library first and caches
 * the native pointer size, which record readers such as W4Sleep use to skip pointer fields.
 * Heart-rate decoding runs wholly in Java, grouping a marker-delimited byte stream into per-minute
 * records. On the Java side, no state is kept beyond the loaded library and a few constants.
 */
package com.yf.lib.w4.sport;

import com.yf.lib.w4.sport.sportdataitem.ItemActivityPackage;
import com.yf.lib.w4.sport.sportdataitem.ItemSwimLapPackage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class W4Parser {

    /**
     * Base in epoch seconds; heart-rate markers add their unsigned 32-bit offset to it to get
     * absolute UTC seconds.
     */
    private static final long TIMESTAMP_2014_1_1_00_00_00 =  1388534400L;
    private static final Properties PROPS = System.getProperties();
    private static final byte[] EMPTY_STATUS = new W4ParseStatus().toByteArray();

    /**
     * Native pointer size in bytes, set once in the static block after the library loads. W4Sleep
     * skips this many bytes after each non-contiguous record.
     */
    public static final int BYTE_COUNT_OF_POINTER;

    static {
        // The library name depends on whether os.name starts with "mac", compared
        // case-insensitively. Loading must come before the native getByteCountOfPointer call
        // below.
        if (PROPS.getProperty("os.name").toLowerCase().startsWith("mac")) {
            System.loadLibrary("OSLib");
        } else {
            System.loadLibrary("w4-jni");
        }

        BYTE_COUNT_OF_POINTER = getByteCountOfPointer();
    }

    /**
     * The overloads all funnel into the ten-argument parse. They default offset to 0, length to
     * buf.length, the timezone and wifiLocate data to null and 0, and the fixed UTC timestamp to
     * 0, so buf and personInfo must be non-null.
     */
    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, W4PersonInfo personInfo) {
        return parse(lastStatus, buf, 0, buf.length, personInfo, null, null, 0, 0, 0);
    }

    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, W4PersonInfo personInfo, W4Timezone newTimezone) {
        return parse(lastStatus, buf, 0, buf.length, personInfo, newTimezone, null, 0, 0,0);
    }

    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, W4PersonInfo personInfo, W4Timezone newTimezone,long utcTimestampInSecond) {
        return parse(lastStatus, buf, 0, buf.length, personInfo, newTimezone, null, 0, 0,utcTimestampInSecond);
    }

    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, W4PersonInfo personInfo, W4Timezone newTimezone, byte[] wifiLocate, int wifiLocateOffset, int wifiLocateLength) {
        return parse(lastStatus, buf, 0, buf.length, personInfo, newTimezone, wifiLocate, wifiLocateOffset, wifiLocateLength,0);
    }

    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, int offset, int length, W4PersonInfo personInfo, W4Timezone newTimezone) {
        return parse(lastStatus, buf, offset, length, personInfo, newTimezone, null, 0, 0,0);
    }

    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, int offset, int length, W4PersonInfo personInfo) {
        return parse(lastStatus, buf, offset, length, personInfo, null, null, 0, 0,0);
    }

    /**
     * Encodes personInfo as 8 little-endian bytes (height short, gender byte, age byte, weight
     * int) and the optional timezone as 9 bytes (long timestamp, then one byte). doParseToBuffer
     * then produces the bytes that W4ParseResult wraps.
     */
    public static W4ParseResult parse(byte[] lastStatus, byte[] buf, int offset, int length, W4PersonInfo personInfo, W4Timezone newTimezone, byte[] wifiLocate, int wifiLocateOffset, int wifiLocateLength,long utcTimestampInSecond) {
        ByteBuffer personInfoBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // These casts narrow without checks, so a height above 32767 or an age above 127 wraps;
        // for example, age 200 is stored as the byte -56.
        short heightInCm = (short) personInfo.getHeightInCm();
        byte gender = personInfo.getGender();
        byte ageInYear = (byte) personInfo.getAgeInYear();
        int weightInGram = personInfo.getWeightInGram();
        personInfoBuffer.putShort(heightInCm);
        personInfoBuffer.put(gender);
        personInfoBuffer.put(ageInYear);
        personInfoBuffer.putInt(weightInGram);

        byte[] timezoneBuffer = null;
        // With no new timezone, null is passed through. The same 9-byte layout is built in
        // parseFitness, in updateWeLoopDayInfo, and per entry in parseWeLoopDay.
        if (newTimezone != null) {
            ByteBuffer tempTimezoneBuffer = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
            long timestampInSecond = newTimezone.timestampInSecond;
            byte timezoneIn15Minutes = newTimezone.timezoneIn15Minutes;
            tempTimezoneBuffer.putLong(timestampInSecond).put(timezoneIn15Minutes);

            timezoneBuffer = tempTimezoneBuffer.array();
        }


        byte[] buffer = doParseToBuffer(lastStatus, buf, offset, length, personInfoBuffer.array(), timezoneBuffer, wifiLocate, wifiLocateOffset, wifiLocateLength,utcTimestampInSecond);
        return new W4ParseResult(buffer);
    }

    /**
     * Floors a calendar time to the start of its minute, in seconds. For example, 90500 ms gives
     * 90500/60=1508, then /1000=1, then *60=60. Heart-rate decoding compares these values to tell
     * whether two markers fall in the same minute.
     */
    private static long getTimestampInSecond(Calendar date) {
        return date.getTimeInMillis() / 60 / 1000 * 60;
    }

    /**
     * Decodes a raw heart-rate stream. A 0xEB byte starts a 6-byte marker (marker, one skipped
     * byte, 4-byte unsigned time offset), and every other byte is one per-second rate. Rates are
     * buffered per minute and emitted as W4MinuteHeartRate records stamped with the minute start.
     * Input shorter than 2 bytes, or not starting with 0xEB, yields an empty result.
     */
    public static W4HeartRateResult parseHeartRate(byte[] buffer, int offset, int length) {
        W4HeartRateResult result = new W4HeartRateResult();
        List<W4MinuteHeartRate> heartRates = result.heartRates;

        ByteBuffer buf = ByteBuffer.wrap(buffer, offset, length);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        if (buf.remaining() < 2) {
            return result;
        }

        if ((buf.get(buf.position()) & 0xFF) == 0xEB) {
            // Only the high nibble of the second byte is tested, so 0x85 sets the run-training
            // flag while 0x75 does not.
            if ((buf.get(buf.position() + 1) & 0xFF & 0xF0) == 0x80) {
                result.isRunTrainingBegin = true;
            }
        } else {
            return result;
        }

        Calendar lastDate = null;
        int seconds = 0;
        byte rate;
        // Times are evaluated in GMT so that second-of-minute values and minute boundaries match
        // the raw UTC timestamps.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+00:00");

        // Holds at most 60 one-second samples. A minute is flushed when this buffer is full or
        // when 60 seconds have elapsed.
        ByteBuffer minuteBuffer = ByteBuffer.allocate(60);
        int intervalInSecond = 0;
        while (buf.hasRemaining()) {
            rate = buf.get();
            if ((rate & 0xFF) == 0xEB) {
                // A marker needs 5 more bytes. A truncated trailing marker ends decoding, and the
                // rates already buffered are still flushed after the loop.
                if (buf.remaining() < 5) {
                    break;
                }

                buf.get();
                // Masking keeps the offset unsigned, so values past Integer.MAX_VALUE still move
                // time forward.
                long timestampInSecond = TIMESTAMP_2014_1_1_00_00_00 + (0xFFFFFFFFL & buf.getInt());
                Calendar date = Calendar.getInstance();
                date.setTimeZone(timeZone);
                date.setTimeInMillis(timestampInSecond * 1000);

                // On the first marker, a fresh minute starts at the marker's second. A marker at
                // second 50 therefore leaves room for 10 samples before the minute closes.
                if (lastDate == null) {
                    ((Buffer) minuteBuffer).rewind();
                    seconds = date.get(Calendar.SECOND);
                } else if (getTimestampInSecond(lastDate) == getTimestampInSecond(date)) {
                    seconds = date.get(Calendar.SECOND);
                    date = lastDate;
                } else {
                    // For a marker in a new minute, the samples collected so far are flushed under
                    // the old minute's timestamp before the new minute starts.
                    if (minuteBuffer.position() > 0) {
                        byte[] rates = new byte[minuteBuffer.position()];
                        ((Buffer) minuteBuffer).position(0);
                        minuteBuffer.get(rates);

                        W4MinuteHeartRate p = new W4MinuteHeartRate();
                        p.setIntervalInSecond((byte) 1).setRates(rates).setTimestampInSecond(getTimestampInSecond(lastDate));
                        heartRates.add(p);
                    }
                    ((Buffer) minuteBuffer).rewind();
                    seconds = date.get(Calendar.SECOND);
                }

                intervalInSecond = 1;
                lastDate = date;
                continue;
            }

            if (lastDate == null) {
                continue;
            }

            // Closing a minute advances lastDate by exactly one minute, so samples keep a
            // continuous timeline until the next marker. For example, a marker at 12:00:50
            // followed by 15 rates puts 10 rates in 12:00 and the last 5 in 12:01.
            if (seconds >= 60 || !minuteBuffer.hasRemaining()) {
                byte[] rates = new byte[minuteBuffer.position()];
                ((Buffer) minuteBuffer).position(0);
                minuteBuffer.get(rates);

                W4MinuteHeartRate p = new W4MinuteHeartRate();
                p.setIntervalInSecond((byte) intervalInSecond).setTimestampInSecond(getTimestampInSecond(lastDate)).setRates(rates);
                heartRates.add(p);

                lastDate.add(Calendar.MINUTE, 1);
                ((Buffer) minuteBuffer).rewind();

                seconds = 0;
            }

            minuteBuffer.put(rate);
            seconds += intervalInSecond;
        }

        // Flushes the trailing partial minute; without this, samples after the last boundary would
        // be lost.
        if (lastDate != null && minuteBuffer.position() > 0) {
            byte[] rates = new byte[minuteBuffer.position()];
            ((Buffer) minuteBuffer).position(0);
            minuteBuffer.get(rates);

            W4MinuteHeartRate p = new W4MinuteHeartRate();
            p.setIntervalInSecond((byte) intervalInSecond).setTimestampInSecond(getTimestampInSecond(lastDate)).setRates(rates);
            heartRates.add(p);
        }

        return result;
    }

    public static W4Location parse(ByteBuffer buf) {
        return new W4Location(buf);
    }

    /**
     * Packs each timezone as 9 little-endian bytes in list order, plus an optional 21-byte day
     * record (start and end longs, a yyyymmdd int, an isEnd byte). doParseWeLoopDay then fills the
     * result buffer. The returned day bytes are read back as consecutive W4WeLoopDay records until
     * none remain. A null or empty timezone list returns an empty list without calling native
     * code.
     */
    public static List<W4WeLoopDay> parseWeLoopDay(List<W4Timezone> timezones, W4WeLoopDay newDay) {
        List<W4WeLoopDay> weLoopDays = new ArrayList<W4WeLoopDay>();
        if (timezones == null || timezones.isEmpty()) {
            return weLoopDays;
        }

        // Exactly 9 bytes per entry, so 3 timezones need 27 bytes and array() returns all of them.
        ByteBuffer timezoneBuffer = ByteBuffer.allocate((8 + 1) * timezones.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (W4Timezone timezone : timezones) {
            long timestampInSecond = timezone.timestampInSecond;
            byte timezoneIn15Minutes = timezone.timezoneIn15Minutes;
            timezoneBuffer.putLong(timestampInSecond).put(timezoneIn15Minutes);
        }
        byte[] timezoneBufferData = timezoneBuffer.array();

        byte[] weloopDayBuff = null;
        if (newDay != null) {
            ByteBuffer tempWeloopDayBuffer = ByteBuffer.allocate(8 * 2 + 4 + 1).order(ByteOrder.LITTLE_ENDIAN);
            tempWeloopDayBuffer.putLong(newDay.startTimestampInSecond);
            tempWeloopDayBuffer.putLong(newDay.endTimestampInSecond);
            tempWeloopDayBuffer.putInt(newDay.weloopDayInYyyyMmDd);
            tempWeloopDayBuffer.put(newDay.isEnd);

            weloopDayBuff = tempWeloopDayBuffer.array();
        }

        W4WeLoopDayResultBuffer buffer = new W4WeLoopDayResultBuffer();
        doParseWeLoopDay(buffer, timezoneBufferData, weloopDayBuff);

        // A null day array from native code yields an empty list.
        if (buffer.weloopDayInfo != null) {
            ByteBuffer weLoopDayBuffers = ByteBuffer.wrap(buffer.weloopDayInfo).order(ByteOrder.LITTLE_ENDIAN);
            while (weLoopDayBuffers.hasRemaining()) {
                weLoopDays.add(new W4WeLoopDay(weLoopDayBuffers));
            }
        }
        return weLoopDays;
    }

    /**
     * Serialises curve items back to back in little-endian order, 5 bytes each, so 4 items give a
     * 20-byte array. This matches what W4SleepCurveItem's buffer constructor reads.
     */
    private static byte[] writeCurveToByteArray(List<W4SleepCurveItem> items) {
        ByteBuffer buffer = ByteBuffer.allocate(items.size() * W4SleepCurveItem.BYTE_COUNT);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (W4SleepCurveItem item : items) {
            item.writeTo(buffer);
        }
        return buffer.array();
    }

    /**
     * Both curves are encoded, merged by native code into the buffer's sleep and curve arrays, and
     * decoded by W4SleepMergeResult.
     */
    public static W4SleepMergeResult mergeSleepCurve(List<W4SleepCurveItem> curve, List<W4SleepCurveItem> incrementCurve) {
        W4SleepMergeResultBuffer buffer = new W4SleepMergeResultBuffer();
        mergeSleepCurve(buffer, writeCurveToByteArray(curve), writeCurveToByteArray(incrementCurve));
        return new W4SleepMergeResult(buffer);
    }

    /**
     * Non-positive minute counts return false without calling native code; otherwise any positive
     * walk type counts as fast.
     */
    public static boolean isFastWalk(int step, int minute) {
        if (minute <= 0) {
            return false;
        }

        return getWalkType(step, minute) > 0;
    }

    /**
     * Same as getDistanceInCmFromStep with the minute count fixed at 1.
     */
    public static int getDistanceInCmOfMinuteStep(int step, short stride) {
        return getDistanceInCmFromStep(step, 1, stride);
    }

    public static W4WeLoopDayInfo updateWeLoopDayInfo(W4Timezone newTimezone, long curMinuteTimestampInSecond, int weloopDayInYyyyMmDd) {
        byte[] timezoneData = null;
        if (newTimezone != null) {
            ByteBuffer tempTimezoneBuffer = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
            long timestampInSecond = newTimezone.timestampInSecond;
            byte timezoneIn15Minutes = newTimezone.timezoneIn15Minutes;
            tempTimezoneBuffer.putLong(timestampInSecond).put(timezoneIn15Minutes);

            timezoneData = tempTimezoneBuffer.array();
        }

        W4WeLoopDayInfoResultBuffer buffer = new W4WeLoopDayInfoResultBuffer();
        doUpdateWeLoopDayInfo(buffer, timezoneData, curMinuteTimestampInSecond, weloopDayInYyyyMmDd);
        return buffer.parse();
    }

    /**
     * Native code extracts the status bytes from a parse result buffer, and they are decoded from
     * offset 0.
     */
    public static W4ParseStatus buildParseStatus(byte[] buffer) {
        byte[] statusBuffer = extractParseStatusBuffer(buffer);
        return new W4ParseStatus(statusBuffer, 0);
    }

    /**
     * Null or empty input returns null instead of calling native code.
     */
    public static byte[] createDetailData(byte[] newSportData){
        if ( newSportData == null || newSportData.length == 0 ){
            return null;
        }

        return doCreateDetailData(newSportData, newSportData.length);
    }

    /**
     * Empty new data returns oldSportData unchanged, even when it is null.
     */
    public static byte[] mergeSportData(byte[] oldSportData,byte[] newSportData){
        if ( newSportData == null || newSportData.length == 0 ){
            return oldSportData;
        }

        // When the old data is empty, the new data is returned in its place.
        if ( oldSportData == null || oldSportData.length == 0 ){
            return newSportData;
        }

        // Native code merges the two only when both inputs hold bytes.
        return doMergeSportData(oldSportData, oldSportData.length, newSportData, newSportData.length);
    }

    /**
     * Concatenates the new items' buffers in list order and sends parallel arrays of their types
     * and lengths so native code can split them again. For example, items of 10 and 4 bytes give a
     * 14-byte buffer with lengths {10, 4}. A null or empty list returns oldSportData as is.
     */
    public static byte[] mergeDetailData(byte[] oldSportData,List<W4SportDetailItem> newSportData){
        if ( newSportData == null || newSportData.size() == 0 ){
            return oldSportData;
        }

        byte[] packageTypes = new byte[newSportData.size()];
        int[] packageLens = new int[newSportData.size()];

        int newNetDetailDtatBuffSize = 0;
        for ( int i=0; i<newSportData.size(); i++ ){
            W4SportDetailItem item = newSportData.get(i);
            newNetDetailDtatBuffSize += item.getBuffer().length;
            // The type is narrowed to a byte, so only its low 8 bits reach native code.
            packageTypes[i] = (byte)item.getType();
            packageLens[i] = item.getBuffer().length;
        }

        // The buffer size equals the sum of the lengths, so array() holds exactly the concatenated
        // data with no padding.
        ByteBuffer buffer = ByteBuffer.allocate(newNetDetailDtatBuffSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for ( W4SportDetailItem netDetailData : newSportData ){
            buffer.put(netDetailData.getBuffer());
        }

        int oldSportDetailDataSize = 0;
        // A null old array is passed on with length 0.
        if ( oldSportData != null ){
            oldSportDetailDataSize = oldSportData.length;
        }

        // The concatenated new data goes in the first pair of arguments and the old data in the
        // last pair.
        return doMergeDetailData(buffer.array(), newNetDetailDtatBuffSize, packageTypes, packageLens, oldSportData, oldSportDetailDataSize);
    }

    /**
     * Encodes the optional timezone as 9 bytes, as parse does, and hands the status, interval and
     * raw slice to doParseToFitnessBuffer. lastStatus must be non-null because its length is read.
     */
    public static W4ParseResult parseFitness(byte[] lastStatus, int timeInterval, byte[] buf, W4Timezone newTimezone, int offset, int length) {
        byte[] timezoneBuffer = null;
        if (newTimezone != null) {
            ByteBuffer tempTimezoneBuffer = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
            long timestampInSecond = newTimezone.timestampInSecond;
            byte timezoneIn15Minutes = newTimezone.timezoneIn15Minutes;
            tempTimezoneBuffer.putLong(timestampInSecond).put(timezoneIn15Minutes);

            timezoneBuffer = tempTimezoneBuffer.array();
        }



        byte[] buffer = doParseToFitnessBuffer(lastStatus, lastStatus.length, timezoneBuffer, timeInterval, buf, offset, length);

        return new W4ParseResult(buffer);
    }

    public static W4ParseResult parseFitness(byte[] lastStatus, int timeInterval, byte[] buf, W4Timezone newTimezone) {
        return parseFitness(lastStatus,timeInterval,buf,newTimezone,0,0);
    }

    /**
     * Null or empty input, or an empty native result, yields an empty list. The device name is
     * encoded by ItemActivityPackage before the native split, and blockParse unpacks the native
     * output into one array per block.
     */
    public static List<byte[]> parseSportDataBlocksFormDevice(byte[] sportData,String deviceName){
        if ( sportData == null || sportData.length == 0 ){
            return new ArrayList<>();
        }

        byte[] devNameBuf = ItemActivityPackage.makeDeviceNameBuff(deviceName);

        byte[] blockParseBuffData = doParseSportData(sportData, sportData.length, devNameBuf, 0 );
        if ( blockParseBuffData == null || blockParseBuffData.length <= 0 ){
            return new ArrayList<>();
        }

        return blockParse(blockParseBuffData);
    }

    /**
     * Lengths are read in sequence from the header while pos walks the data region, and each block
     * is copied into its own array. For example, count 2 with lengths 3 and 5 gives a 10-byte
     * header, block one at bytes 10 to 12 and block two at bytes 13 to 17.
     */
    private static List<byte[]> blockParse(byte[] data){
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, data.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> datas = new ArrayList<>();

        // The count is read as unsigned, so it can reach 65535 blocks.
        int count = buffer.getShort() & 0xFFFF;

        // block data follows the 2-byte count and the table of 4-byte lengths
        int pos = 1 + 1 + count * 4;
        for (int i = 0; i < count; i++) {
            int byteCount = buffer.getInt();

            ByteBuffer tmp_buffer = ByteBuffer.wrap(data, pos, byteCount);
            tmp_buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] item = new byte[byteCount];
            tmp_buffer.get(item);
            pos += byteCount;

            datas.add(item);
        }

        return datas;
    }

    /**
     * Native code refreshes the one-sport buffer, and the whole result is unpacked with no
     * activity entity.
     */
    public static W4SportDataEntity parseSportData(byte[] oneSportBuf){
        byte[] data = doRefreshSportData(oneSportBuf,oneSportBuf.length);
        return W4SportDataPackage.unpack(data,0, data.length, null) ;
    }

    /**
     * Follows the same flow as parseSportData, but converts with doRefreshOld2NewSportData and
     * unpacks with the given entity.
     */
    public static W4SportDataEntity doParseSportData(byte[] oneSportBuf, W4ActivityEntity entity){
        byte[] data = doRefreshOld2NewSportData(oneSportBuf,oneSportBuf.length);
        return W4SportDataPackage.unpack(data, 0, data.length, entity);
    }

    /**
     * Maps the flag to 1 or 0 for the native setter.
     */
    public static void setDebug(boolean isDebug){
        setDebug(isDebug ? 1 : 0);
    }

    public static List<W4LapSpeedEntity> parseSwimLapEntities(byte[] lapsSwimData,byte sverSwimType){
        return ItemSwimLapPackage.unpackSwimLapInOriData(lapsSwimData,sverSwimType);
    }

    public static W4ActivityEntity parseSwimSummary(byte[] summaryData){
        return W4SportDataPackage.unpackSwimSummaryBuffer(summaryData);
    }

    private static native void setDebug(int isDebug);

    public static native long getVersionCode();

    public static native long getNid();

    public static native long getTid();

    public static native int getLabelMinIntervalSeconds();

    public static native byte[] doParseToBuffer(byte[] lastStatus, byte[] buf, int offset, int length, byte[] personInfo, byte[] newTimezone, byte[] wifiLocate, int wifiLocateOffset, int wifiLocateLength,long fixedTimeStampInSecond);

    public static native byte[] doParseToFitnessBuffer(byte[] lastStatus, int statusLength, byte[] newTimezone, int timeInterval, byte[] oriBuf, int offset, int oriLength);

    public static native int doParseWeLoopDay(W4WeLoopDayResultBuffer buffer, byte[] timezones, byte[] newDay);

    private static native void mergeSleepCurve(W4SleepMergeResultBuffer buffer, byte[] curve, byte[] incrementCurve);

    private static native int getWalkType(int maxStep, int minute);

    public static native int getDistanceInCmFromStep(int step, int minute, short stride);

    public static native byte[] extractParseStatusBuffer(byte[] buffer);

    public static native int doUpdateWeLoopDayInfo(W4WeLoopDayInfoResultBuffer buffer, byte[] newTimezone, long curMinuteTimestampInSecond, int weloopDayInYyyyMmDd);

    public static native int getByteCountOfPointer();

    public static native void calcMaxHeartRate(byte age,byte[] data);

    public static native void calcHeartRateReserveRate(byte age,byte restingHeartRate,byte[] data);

    public static native void calcLoctateThresholdRate(byte age,byte[] data);

    public static native void attachLogReceiver(W4LogReceiver logReceiver);

    public static native byte[] doRefreshSportData(byte[] oneSportBuf,int oneSportBufLen);

    public static native byte[] doRefreshOld2NewSportData(byte[] oneSportBuf,int oneSportBufLen);

    public static native byte[] doMergeSportData(byte[] oldSportData,int oldSportBufLen,byte[] newSportData,int newSportBufLen);

    public static native byte[] doMergeDetailData(byte[] oldSportDetailData,int oldSportBufLen,byte[] packageTypes,int[] packageLens,byte[] newSportDetailData,int newSportBufLen);

    public static native byte[] doCreateDetailData(byte[] oldSportDetailData,int oldSportBufLen);

    public static native byte[] doParseSportData(byte[] oldSportDetailData,int oldSportDetailData_len,byte[] devNameBuf,int devNameBuf_len);

    public static native byte[] doParseSwimLapInfos(byte[] oriSwimSportBuf,int oriSwimSportBufLen,byte sverSwimType);

    public static native byte[] doParseSwimSummary(byte[] oriSwimSportBuf,int oriSwimSportBufLen);

}
