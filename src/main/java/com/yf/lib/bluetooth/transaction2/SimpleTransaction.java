/*
 * Builds one-shot Bluetooth command transactions. Each static factory packs its arguments into a
 * byte payload and passes it, with a numeric command id, to the private constructor, which keeps
 * the payload's backing array. When the transaction starts, onStart2 arms a timeout and sends the
 * id with or without that payload. onReceiveCmd2 clears the timeout and ends the transaction from
 * the reply, handing the reply to a ResponseHandler when one is set. Several factories share a
 * command id and differ only in payload layout, such as 134, 135, 136, 159 and 160.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.bluetooth.transaction.exception.TransactionException;
import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.model.ColorScheme;
import com.yf.lib.bluetooth.model.DeviceLanguage;
import com.yf.lib.bluetooth.model.EqualizerPreset;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.NotificationType;
import com.yf.lib.bluetooth.model.PackedValue;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.TriState;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.param.AlarmParam;
import com.yf.lib.bluetooth.param.ArrayParam;
import com.yf.lib.bluetooth.param.BytesTextParam;
import com.yf.lib.bluetooth.param.DeviceInfoParam;
import com.yf.lib.bluetooth.param.DisplayConfigParam;
import com.yf.lib.bluetooth.param.LocationParam;
import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.bluetooth.param.ScheduleConfig;
import com.yf.lib.bluetooth.param.SoundsVibrationParam;
import com.yf.lib.bluetooth.param.SportTargetParam;
import com.yf.lib.bluetooth.param.ToggleLevelParam;
import com.yf.lib.bluetooth.param.WeatherParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A single command id paired with a fixed payload; the same id is both sent in onStart2 and
 * checked against the reply in onReceiveCmd2.
 */
public class SimpleTransaction extends CmdOnlyTransaction{
    private final int cmdId;

    /**
     * The whole backing array of the factory's buffer, so its length is the allocated capacity and
     * not the number of bytes written.
     */
    private final byte[] payload;

    private static String TAG4 = "SimpleTransaction";

    /**
     * Consulted only for replies that match cmdId, after the timeout has already been removed.
     */
    public interface ResponseHandler {
        /**
         * 命令回复的进一步处理
         *
         * @return true 表示正在处理，false表示处理结束，事务可以结束
         */
        boolean handleResponse(Transaction transaction, byte[] value);
    }

    /**
     * Each flag factory sends a single byte, 1 for true and 0 for false, through createFlagWithId
     * under its own command id.
     */
    public static SimpleTransaction createFlag141(boolean b) {
        return createFlagWithId(141, b);
    }

    public static SimpleTransaction createFlag137(boolean b) {
        return createFlagWithId(137, b);
    }

    public static SimpleTransaction createFlag136(boolean b) {
        return createFlagWithId(136, b);
    }

    public static SimpleTransaction createFlag128(boolean b) {
        return createFlagWithId(128, b);
    }

    public static SimpleTransaction createFlag129(boolean b) {
        return createFlagWithId(129, b);
    }

    public static SimpleTransaction createFlag152(boolean b) {
        return createFlagWithId(152, b);
    }

    /**
     * 自动测量心率
     */
    public static SimpleTransaction createAutoHeartRate(boolean b) {
        Logger.info(TAG4, "createAutoHeartRate enable = " + b);
        return createFlagWithId(151, b);
    }

    public static SimpleTransaction createFlag130(boolean b) {
        return createFlagWithId(130, b);
    }

    /**
     * 同步时间
     */
    public static SimpleTransaction createHandSetting(ToggleLevelParam scr) {
        // A null param is treated like a disabled one, so no level byte is added and scr is never
        // dereferenced.
        boolean isRemindMode = scr != null && scr.isEnabled();
        int length = 6;  // timeStamp + zoneInHalfHour + zoneInQ
        if (isRemindMode) {
            length++;  // level
        }
        // Example: an enabled param with level 2 gives 7 bytes: a 4-byte timestamp, the half-hour
        // offset, the quarter-hour offset, then 2.
        ByteBuffer bb = allocateLittleEndian(length);
        // The timestamp is narrowed to int before it is written, so only its low 32 bits are sent.
        int timestamp = (int) PacketUtil.getTimestamp();
        bb.putInt(timestamp);
        bb.put(TimeZoneOffset.getHalfHourOffset());
        bb.put(TimeZoneOffset.getQuarterHourOffset());
        if (isRemindMode) {
            byte level = (byte) scr.getLevel();
            bb.put(level);
        }
        return new SimpleTransaction(140, bb);
    }

    public static SimpleTransaction createTaillightMode(TriState style){
        ByteBuffer bb = allocateLittleEndian(1);
        // The enum ordinal is sent as is, so reordering TriState constants changes the byte the
        // device receives.
        bb.put((byte) style.ordinal());
        return new SimpleTransaction(162, bb);
    }

    public static SimpleTransaction createMusicEq(EqualizerPreset p){
        ByteBuffer bb = allocateLittleEndian(2);
        // Shares command id 160 with createRawLevel160; this payload leads with 4, that one with
        // 5.
        bb.put((byte) 4);
        // The preset is sent counted from the end: with five constants the first maps to 5 and the
        // last to 1, so the value is never 0.
        bb.put((byte) (EqualizerPreset.values().length - p.ordinal()));
        return new SimpleTransaction(160, bb);
    }

    public static SimpleTransaction createSportSum(@NonNull SportTargetParam goal) {

        int length = 18; // steps + distance + calories + duration + flag1 + flag2
        ByteBuffer bb = allocateLittleEndian(length);
        bb.putInt(goal.getSteps());
        bb.putInt(goal.getDistance());
        bb.putInt(goal.getCalories());
        bb.putInt(goal.getDuration());
        // Absolute puts at indexes 16 and 17 leave the position at 16; a zero flag is simply not
        // written, and both bytes are still sent because the constructor keeps the full 18-byte
        // array.
        if (goal.getFlag1() != 0){
            bb.put(16, goal.getFlag1());
        }
        if (goal.getFlag2() != 0){
            bb.put(17, goal.getFlag2());
        }
        return new SimpleTransaction(145, bb);
    }

    public static SimpleTransaction createBacklightMode(LightModeWithAuto state){
        ByteBuffer bb = allocateLittleEndian(1);
        // Mapping: on to 1, night to 0, auto to 3, and every other constant to 2.
        switch (state){
            case on:
                bb.put((byte) 1);
                break;
            case night:
                bb.put((byte) 0);
                break;
            case auto:
                bb.put((byte) 3);
                break;
            default:
                bb.put((byte) 2);
                break;
        }
        return new SimpleTransaction(126, bb);
    }

    public static SimpleTransaction createSoundsVibration(SoundsVibrationParam svp) {
        NotificationType type = svp.getType();
        int soundsLevel = svp.getSoundsLevel();
        int vibrationLevel = svp.getVibrationLevel();

        Logger.debugAndRecord(TAG4, " Will sync sounds vibration setting " +
                " soundsLevel = " + soundsLevel + ", vibrationLevel = " + vibrationLevel + ", type = " + type.curType);
        ByteBuffer bb = allocateLittleEndian(2);
        bb.put((byte) type.curType);
        // Sound level goes in the high nibble and vibration in the low one, e.g. sound 3 and
        // vibration 2 give 0x32; a vibration level above 15 carries into the sound nibble.
        byte level = (byte) ((soundsLevel << 4) + vibrationLevel);
        bb.put(level);

        // Uses id 136, the same id as createFlag136, with a two-byte payload instead of one.
        return new SimpleTransaction(136, bb);
    }

    public static SimpleTransaction createFlag142(boolean isChecked, TimeRange timeRange) {
        int id = 142;
        // Only the enable bit is sent; the time range does not reach the payload.
        return createFlagWithId(id, isChecked);
    }

    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createNightTime(boolean isChecked, TimeRange timeRange) {
        //register type 127
        int id = 127;
        // A disabled night time is sent as four 0xFF bytes instead of the range, via
        // createSportSettingOrClear.
        return createSportSettingOrClear(id, isChecked, timeRange);
    }

    public static SimpleTransaction createSedentaryRemind(ScheduleConfig config) {

        // Nine single bytes are sent in order: enabled, start hour, start minute, end hour, end
        // minute, then the sedentary threshold, interval, step threshold and duration threshold.
        // Each value is truncated to a byte.
        int length = 9;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) (config.isEnabled() ? 1 : 0));
        bb.put((byte) config.getStartHour());
        bb.put((byte) config.getStartMinute());
        bb.put((byte) config.getEndHour());
        bb.put((byte) config.getEndMinute());
        bb.put((byte) (config.getSedentaryThreshold()));
        bb.put((byte) config.getSedentaryInterval());
        bb.put((byte) config.getStepThreshold());
        bb.put((byte) config.getDurationThreshold());
        return new SimpleTransaction(143, bb);
    }


    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createAntiDisturb(TimeRange timeRange) {
        //register type 134
        int id = 134;
        // Always sends the range itself; there is no enable flag or clear marker in this variant.
        return createSportSetting(id, timeRange);
    }


    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createGenerationAntiDisturb(boolean isChecked, TimeRange timeRange) {
        //register type 134
        int id = 134;
        // Same id 134 as createAntiDisturb, but an unchecked state sends the 0xFF clear marker
        // instead of the times.
        return createSportSettingOrClear(id, isChecked, timeRange);
    }

    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createCorosAntiDisturb(boolean isChecked, TimeRange timeRange) {
        //register type 134
        int id = 134;

        int length = 5;
        // Five bytes: an explicit enabled flag followed by the start and end times, which are sent
        // even when the flag is 0.
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) (isChecked ? 1 : 0));
        bb.put((byte) timeRange.getStartHour());
        bb.put((byte) timeRange.getStartMinute());
        bb.put((byte) timeRange.getEndHour());
        bb.put((byte) timeRange.getEndMinute());
        return new SimpleTransaction(id, bb);
    }

    public static SimpleTransaction createStopMode(){
        // A null payload makes onStart2 send the id alone, unlike createModeOff133 and
        // createModeOn133 which send one byte on the same id.
        return new SimpleTransaction(133, null);
    }

    public static SimpleTransaction createModeOff133(){
        int length = 1;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) 0);
        return new SimpleTransaction(133, bb);
    }

    public static SimpleTransaction createModeOn133(){
        int length = 1;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) 1);
        return new SimpleTransaction(133, bb);
    }

    public static SimpleTransaction createReset132(){
        return new SimpleTransaction(132, null);
    }

    public static SimpleTransaction createAlarmSetting(@NonNull AlarmParam alarmParam) {
        ByteBuffer bb = allocateLittleEndian(4);

        Alarm alarm = alarmParam.getAlarm();
        Logger.info(TAG4 , " 将要同步的闹钟内容  = " + alarm);
        // The position is used both as the first byte and, masked to four bits, inside the packed
        // short, so positions above 15 differ between the two.
        int alarmIndex =alarmParam.getPosition();

        Logger.debug(TAG4 , "将要同步的闹钟的id =   " +alarmIndex);



        bb.put((byte) alarmIndex);

        boolean bIsOpen = alarm.isSwitchState();
        int alarmOpen = bIsOpen ? 1 : 0;
        int alarmHour = alarm.getHour();
        int alarmMinute = alarm.getMinute();


        // A deletion keeps the index and switch bit but fills the hour and minute fields with all
        // ones, 0x1F and 0x3F.
        if(!alarm.isValid()){

            Logger.debug(TAG4 , "这个闹钟是要删除的 alarmIndex =  " + alarmIndex);
            alarmHour = 0x1F;
            alarmMinute = 0x3f;
        }

        //位0-3为闹钟的id，位4为开关，位5-9为小时，位10-15为分钟
        short hourMinute = (short) ((alarmOpen & 0xFF) << 4 | (alarmIndex & 0xF) | (alarmHour & 0x1F) << 5 | (alarmMinute & 0x3f) << 10);
        // Example: index 2, switched on, 07:30 gives 2 | 1<<4 | 7<<5 | 30<<10 = 30962, 0x78F2.
        bb.putShort(hourMinute);
        //重复日期：每一位对应一天，最高位为1表示按所选日期重复；一天都未选时写127
        boolean[] weekdays = alarmParam.getAlarm().getWeek();
        int weekDay = 0;
        boolean isEveryDay = true;

        // The loop sets bit i for each selected day, so only the first seven entries fit below the
        // 0x80 flag.
        int count = weekdays.length - 1;
        for (int i = 0; i <= count; i++) {
            if (weekdays[i]) {
                weekDay = weekDay | (1 << i);
                isEveryDay = false;
            }
        }
        if (isEveryDay){
            weekDay = 127;
        } else {
            // Example: entries 0 and 2 selected give 0b101 = 5, then 128 | 5 = 133.
            weekDay = 128 | weekDay;
        }

        bb.put((byte) weekDay);

        return new SimpleTransaction(135, bb);
    }

    //    闹钟同步指令
    public static SimpleTransaction createAlarmSimple(@NonNull AlarmParam alarmParam) {
        ByteBuffer bb = allocateLittleEndian(4);

        // A different layout on the same id 135 as createAlarmSetting: position, hour, minute,
        // then day mask, one byte each.
        bb.put((byte) alarmParam.getPosition());

        Alarm alarm = alarmParam.getAlarm();
        int weekDay = 0;
        boolean[] weekdays = alarm.getWeek();
        int count = weekdays.length - 1;
        for (int i = 0; i <= count; i++) {
            if (weekdays[i]) {
                weekDay = weekDay | (1 << i);
            }
        }
        // With no day selected, only the high bit is sent, 0x80, instead of the 127 used by
        // createAlarmSetting.
        if (weekDay == 0){
            weekDay = weekDay | 0x80;
        }
        int hour = alarm.getHour();
        // The top bit of the hour byte marks a switched-off alarm, e.g. 7 o'clock off becomes 0x87
        // = 135.
        if (alarm.isSwitchState()){
            hour = hour & 0x7F;
        } else {
            hour = hour | 0x80;
        }
        int minute = alarm.getMinute();
        bb.put((byte) hour);
        bb.put((byte) minute);
        bb.put((byte) weekDay);
        Logger.info(TAG4 , "AlarmClock bb = " + BytesUtil.toHex(bb.array()));
        return new SimpleTransaction(135, bb);
    }

    public static SimpleTransaction createUserInfo(@NonNull DisplayConfigParam config) {
        // 8 bytes: three single bytes, one short, then two raw bytes and the unit value; note that
        // the secondary value is written before the primary.
        ByteBuffer bb = allocateLittleEndian(8);
        bb.put((byte) config.getSecondary());
        bb.put((byte) config.getPrimary());
        bb.put((byte) config.getTertiary());
        bb.putShort((short) config.getQuaternary());
        bb.put((config.getByteA()));
        bb.put((config.getByteB()));
        // The unit system's own value is sent, not its ordinal.
        bb.put(config.getUnitSystem().getValue());
        return new SimpleTransaction(139, bb);
    }

    public static SimpleTransaction createDeviceColor(@NonNull ColorScheme colorScheme){
        ByteBuffer bb = allocateLittleEndian(1);
        // Mapping: bwAndYbInver to 1, bwAInver to 2, any other scheme to 0.
        switch (colorScheme){
            case bwAndYbInver:
                bb.put((byte) 1);
                break;
            case bwAInver:
                bb.put((byte) 2);
                break;
            default:
                bb.put((byte) 0);
                break;
        }
        return new SimpleTransaction(146, bb);
    }

    public static SimpleTransaction createModeZero(){
        // createModeZero, createModeOne and createModeTwo differ only in the single mode byte sent
        // on id 114.
        return createMode114(0);
    }

    public static SimpleTransaction createModeOne(){
        return createMode114(1);
    }

    public static SimpleTransaction createModeTwo(){
        return createMode114(2);
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static SimpleTransaction createDeviceInfo(@NonNull DeviceInfoParam deviceInfoParam){
        Charset charset = Charset.forName("UTF-8");

        // Each string is cut to a UTF-8 byte budget (64, 32 and 32) before encoding, so its byte
        // array stays within that length.
        String serial = BytesUtil.truncateToBytes(deviceInfoParam.getSerial(), 64, charset);
        byte[] sn = serial.getBytes(charset);
        String model = BytesUtil.truncateToBytes(deviceInfoParam.getModel(), 32, charset);
        byte[] mo = model.getBytes(charset);
        String firmware = BytesUtil.truncateToBytes(deviceInfoParam.getFirmware(), 32, charset);
        byte[] fw = firmware.getBytes(charset);

        ByteBuffer bb = allocateLittleEndian(1 + 1 + sn.length + 1 + mo.length + 1 + fw.length + 1);

        // Layout: connected flag, then serial, model and firmware, each followed by a zero byte as
        // terminator.
        bb.put((byte) (deviceInfoParam.isConnected() ? 1 : 0));
        bb.put(sn);
        bb.put((byte) 0);
        bb.put(mo);
        bb.put((byte) 0);
        bb.put(fw);
        bb.put((byte) 0);
        return new SimpleTransaction(113, bb);
    }

    /**
     * 天气数据城市名指令
     */
    @SuppressWarnings({"WeakerAccess", "CharsetObjectCanBeUsed"})
    public static SimpleTransaction createCityName(@NonNull WeatherParam weatherParam) throws TransactionException {
        // Five fixed bytes (weather id, temperature, air quality, 2-byte AQI) followed by at most
        // 8 name bytes; the full 13-byte array is sent whatever the name length.
        int length = 1 + 4 + 8; //1 weather id + 1 temp + 1 airquality + 2 aqi + 8 name
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) weatherParam.getWeatherId());
        bb.put((byte) weatherParam.getTemperature());
        bb.put((byte) weatherParam.getAirQuality());//air quality
        short aqi = weatherParam.getAqi();
        bb.putShort(aqi);

        Charset charset = Charset.forName("UTF-8");

        String cityNamePart;
        String cityName = weatherParam.getCityName();
        // TextUtils.isEmpty treats both null and "" as empty, so either one aborts the build with
        // a TransactionException.
        if (!TextUtils.isEmpty(cityName)) {
            cityNamePart = BytesUtil.truncateToBytes(cityName, 8, charset);
        }
        else {
            throw new TransactionException("Empty city name");
        }
        byte[] bytes = cityNamePart.getBytes(charset);

        bb.put(bytes);
        return new SimpleTransaction(116, bb);
    }

    /**
     * 同步定位
     */
    @SuppressWarnings("WeakerAccess")
    public static SimpleTransaction createGpsLocation(@NonNull LocationParam locationParam) {
        // 14 bytes: UTC, longitude and latitude as ints, then height as a short.
        int length = 4 + 4 + 4 + 2;
        ByteBuffer bb = allocateLittleEndian(length);

        bb.putInt(locationParam.getUtc());
        bb.putInt(locationParam.getLon());
        bb.putInt(locationParam.getLat());
        bb.putShort(locationParam.getHeight());
        return new SimpleTransaction(154, bb);
    }

    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createFlag117(boolean bt) {
        int length = 1;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) (bt ? 1 : 0));
        return new SimpleTransaction(117, bb);
    }

    public static SimpleTransaction createPairSetting(byte pairType, int pin, short timeout) {
        // 7 bytes: 1 pair type, 4 pin, 2 timeout.
        int length = 7;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put(pairType);
        bb.putInt(pin);
        bb.putShort(timeout);
        return new SimpleTransaction(148, bb);
    }

    public static SimpleTransaction createWearHand(@NonNull WearHand hand) {

        int length = 1;
        ByteBuffer bb = allocateLittleEndian(length);
        // Only rightHand gives 1; every other value, including left, gives 0.
        bb.put((byte) (hand == WearHand.rightHand ? 1 : 0));
        return new SimpleTransaction(149, bb);
    }

    public static SimpleTransaction createLanguage(@NonNull DeviceLanguage deviceLanguage) {
        int length = 1;
        ByteBuffer bb = allocateLittleEndian(length);
        // The ordinal is sent, so the order of DeviceLanguage constants is part of the protocol.
        bb.put((byte) deviceLanguage.ordinal());
        return new SimpleTransaction(159, bb);
    }


    @SuppressWarnings({"CharsetObjectCanBeUsed", "UnnecessaryLocalVariable"})
    public static SimpleTransaction createPhoneCall(@NonNull BytesTextParam bTargetList) throws TransactionException {
        //register type 147 string

        Charset charset = Charset.forName("UTF-8");

        String truncatedString;
        String text = bTargetList.getText();
        if (!TextUtils.isEmpty(text)) {
            // The text is cut to at most 35 UTF-8 bytes so a multi-byte character is not split.
            truncatedString = BytesUtil.truncateToBytes(text, 35, charset);
        }
        else {
            throw new TransactionException("Empty phone call type");
        }
        byte[] nameArray = truncatedString.getBytes(charset);
        // Example: text "abc" with first byte 0x01 gives 1 + 1 + 3 = 5 bytes; any other first byte
        // gives 4.
        int length = 1 + nameArray.length;
        if (bTargetList.getFirstByte() == ((byte)0x01))
        {
            length += 1;
        }

        ByteBuffer bb = allocateLittleEndian(length);
        bb.put(bTargetList.getFirstByte());
        if (bTargetList.getFirstByte() == ((byte)0x01))
        {
            bb.put(bTargetList.getSecondByte());
        }
        bb.put(nameArray);

        return new SimpleTransaction(147, bb);
    }

    public static SimpleTransaction createMacAddress(String mac) {
        int len = 1 * 6;//MAC地址共6个字节
        ByteBuffer bb = allocateLittleEndian(len);
        // Each colon-separated group is parsed as hex; a non-hex group throws
        // NumberFormatException, more than six groups overflow the 6-byte buffer, and fewer leave
        // trailing bytes unwritten.
        String[] macs = mac.split(":");
        for (String v : macs){
            int d = Integer.parseInt(v, 16);
            bb.put((byte) d);
        }
        return new SimpleTransaction(158, bb);
    }

    private static SimpleTransaction createSportSetting(int id, TimeRange timeRange) {
        int length = 4;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) timeRange.getStartHour());
        bb.put((byte) timeRange.getStartMinute());
        bb.put((byte) timeRange.getEndHour());
        bb.put((byte) timeRange.getEndMinute());
        return new SimpleTransaction(id, bb);
    }

    /**
     * Four 0xFF bytes serve as the clear marker when unchecked; the range is only read when
     * checked, so it may be null then.
     */
    private static SimpleTransaction createSportSettingOrClear(int id, boolean isChecked, TimeRange timeRange) {
        int length = 4;
        ByteBuffer bb = allocateLittleEndian(length);
        if (isChecked) {
            bb.put((byte) timeRange.getStartHour());
            bb.put((byte) timeRange.getStartMinute());
            bb.put((byte) timeRange.getEndHour());
            bb.put((byte) timeRange.getEndMinute());
        } else {
            bb.put((byte) 0xFF);
            bb.put((byte) 0xFF);
            bb.put((byte) 0xFF);
            bb.put((byte) 0xFF);
        }
        return new SimpleTransaction(id, bb);
    }

    private static SimpleTransaction createMode114(int mode) {
        ByteBuffer bb = allocateLittleEndian(1);
        bb.put((byte) mode);
        return new SimpleTransaction(114, bb);
    }

    /**
     * Shared by every flag factory: one byte, 1 or 0, under the given id.
     */
    private static SimpleTransaction createFlagWithId(int id, boolean isChecked) {
        int length = 1;
        ByteBuffer bb = allocateLittleEndian(length);
        bb.put((byte) (isChecked ? 1 : 0));
        return new SimpleTransaction(id, bb);
    }


    /**
     * setName appends the id, e.g. SimpleTransaction_140, which distinguishes transactions that
     * share this class in logs.
     */
    private SimpleTransaction(int cmdId, ByteBuffer payload) {
        this.cmdId = cmdId;
        if (payload != null) {
            this.payload = payload.array();
        }
        else
            this.payload = null;
        setName(TAG4 + "_" + this.cmdId);
    }

    @Override
    void onStart2() {
        // The same timeoutRunnable instance is later passed to removeTimeout, so the two calls
        // must keep using this field.
        addTimeout(5000, timeoutRunnable);
        // A null or zero-length payload is sent as a command with no body, so createStopMode,
        // createReset132 and createGetChargingState send only the command id.
        if (payload == null || payload.length == 0){
            sendEmptyCommand(cmdId);
        } else {
            sendCommand(cmdId, payload);
        }
    }


    @Override
    void onReceiveCmd2(@NonNull byte[] value) {

        Logger.infoAndRecord(TAG4, "onReceiveCmd value:" + BytesUtil.toHex(value));
        // The timeout is removed before the id check, so a handler that returns true keeps the
        // transaction open with no timeout armed.
        removeTimeout(timeoutRunnable);
        if (matchesCmd(value, cmdId)) {
            if (responseHandler != null)
            {
                if (!responseHandler.handleResponse(this, value)) {

                    Logger.info(TAG4, " TransactionStopCode.success1 ");
                    stop(TransactionResult.success);
                }
            }
            else {

                // Without a handler, only a 3-byte reply is read as a status: byte 2 equal to 1
                // succeeds, 3 maps to batteryLower, anything else to errorUnknown.
                if ((value.length == 3))
                {
                    if (value[2] == 1) {


                        Logger.info(TAG4, " TransactionStopCode.success2 ");
                        stop(TransactionResult.success);
                    } else {

                        Logger.info(TAG4, " TransactionStopCode.errorUnknown ");
                        if (value[2] == ((byte)0x03))
                        {
                            stop(TransactionResult.batteryLower );
                        } else {

                            stop(TransactionResult.errorUnknown);
                        }

                    }

                }
                else {

                    Logger.info(TAG4, "TransactionStopCode.success3 ");
                    stop(TransactionResult.success);
                }
            }
        } else {
            // A reply whose id does not match ends the transaction as errorDataFormat rather than
            // waiting for another reply.
            Logger.info(TAG4, " TransactionStopCode.errorDataFormat ");
            stop(TransactionResult.errorDataFormat);
        }
    }

    @Override
    int[] getCmdCodes() {
        // Exactly one code, the id this transaction sends.
        return new int[]{cmdId};
    }


    public static SimpleTransaction createHrZones159(ArrayParam scr) {
        // 22 bytes: count and index, then room for five 4-byte packed zones.
        ByteBuffer bb = allocateLittleEndian(22);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.put((byte) scr.getCount());

        PackedValue[] hrZones = scr.getItems();

        byte index = ((byte) scr.getIndex());

        bb.put(index);

        // An index of 0 sends only the two header bytes; otherwise every zone whose flags are not
        // 3 is packed, and more than five such zones overflow the buffer.
        if (index != 0){

            int count = hrZones.length;



            int packedItem;
            for (int i = 0; i < count; i++) {
                if (hrZones[i].getFlags() != 3){

                    packedItem = hrZones[i].pack();
                    Logger.infoAndRecordAlt(TAG4, "i = " + packedItem);
                    //小端模式
                    bb.putInt(packedItem);
                }

            }
        }
        ((Buffer) bb).flip();
        // array() returns the whole 22-byte backing array, so the flip does not shorten what is
        // logged or sent.
        Logger.infoAndRecordAlt(TAG4, BytesUtil.toHex(bb.array()));
        // Uses id 159, the same id as createLanguage.
        return new SimpleTransaction(159, bb);
    }

    public static SimpleTransaction createRawLevel160(int level) {
        ByteBuffer bb = allocateLittleEndian(2);
        bb.put((byte) 5);
        bb.put((byte) level);
        return new SimpleTransaction(160, bb);
    }


    public static SimpleTransaction createGetChargingState() {
        return new SimpleTransaction(163, null);
    }

    public static SimpleTransaction createFlag164(boolean isChecked) {
        return createFlagWithId(164, isChecked);
    }

    public static SimpleTransaction createRawData(RawDataParam rawDataParam) {
        // The buffer is sized to the data exactly, so the raw bytes are sent unchanged on id 166.
        ByteBuffer bb = allocateLittleEndian(rawDataParam.getData().length);
        bb.put(rawDataParam.getData());
        return new SimpleTransaction(166, bb);
    }

    //车机相关
    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createSetStartEngine(boolean isChecked){
        Logger.info(TAG4, "createSetStartEngine enable = " + isChecked);
        return createFlagWithId(167, isChecked);
    }

    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createFindCar(boolean isChecked) {
        Logger.info(TAG4, "createFindCar enable = " + isChecked);
        return createFlagWithId(177, isChecked);
    }

    public static SimpleTransaction createExitFindPhone2() {
        Logger.info(TAG4, "createExitFindPhone()");
        // Always sends 1; there is no argument that would change it.
        ByteBuffer bb = allocateLittleEndian(1);
        bb.put((byte) 1);
        return new SimpleTransaction(168, bb);
    }

    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createSetFindBand(boolean isChecked){
        Logger.info(TAG4, "createSetFindBand enable = " + isChecked);
        return createFlagWithId(169, isChecked);
    }

    @SuppressWarnings("SameParameterValue")
    public static SimpleTransaction createSilentSwitch(boolean isChecked){
        Logger.info(TAG4, "createSilentSwitch enable = " + isChecked);
        return createFlagWithId(176, isChecked);
    }

    @SuppressWarnings("CanBeFinal")
    private ResponseHandler responseHandler;

    /**
     * Ends the transaction as errorTimeout when the interval set in onStart2 passes without a
     * reply.
     */
    private final Runnable timeoutRunnable = new Runnable(){
        @Override
        public void run() {

            Logger.info(TAG4, " Run timeout ");
            stop(TransactionResult.errorTimeout);
        }
    };
}
