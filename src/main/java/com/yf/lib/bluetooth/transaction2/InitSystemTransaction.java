/*
 * Runs the band's init handshake and decodes the result. onStart2 packs phone and user settings
 * into a 21-byte little-endian payload and sends it as command 0x70 with a 60-second timeout.
 * Reply packets have their 2-byte headers stripped and are accumulated until a packet with subtype
 * 0 arrives. parseConfig then reads fields through the read* helpers, each consuming bytes from
 * the same buffer in turn, so changing one helper's size shifts every later field. applyModelType
 * sets the device type from the connected device before the config is stored as the result.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.model.HexValue;
import com.yf.lib.bluetooth.model.LightMode;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.PhonePlatform;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.params.BandConfig;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Init the communication system, parse the value, and send this object to host, all this operations
 * the transaction done
 */

public class InitSystemTransaction extends CmdOnlyTransaction {

    private final byte commandId = 0x70;
    private final ConfigParam deviceConfig;
    private ByteArrayOutputStream dataStream;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    public InitSystemTransaction(@NonNull ConfigParam config) {
        deviceConfig = config;
    }


    @Override
    void onStart2() {
        // A fresh stream per start keeps bytes from a previous run out of this one.
        dataStream = new ByteArrayOutputStream(18);
        ByteBuffer tmp = allocateLittleEndian(21);
        tmp.put((byte) (deviceConfig.getPhoneType() == PhonePlatform.android ? 1 : 0));
        tmp.putInt((int) PacketUtil.getTimestamp());
        // The time-zone offset is sent twice: here in half-hour units and later in quarter-hour
        // units.
        tmp.put(TimeZoneOffset.getHalfHourOffset());
        // Height, weight and age each keep only their low 8 bits, so values must fit in 0 to 255.
        tmp.put((byte) deviceConfig.getHeightInCm());
        tmp.put((byte) deviceConfig.getWeightInKg());
        tmp.put((byte) deviceConfig.getAgeInYear());
        // Only 16 bits of the step goal are kept; for example, 70000 would go out as 4464.
        tmp.putShort((short) deviceConfig.getGoalStep());
        tmp.put(deviceConfig.getGoalRemindHour());
        tmp.put(deviceConfig.getGoalRemindMinute());
        tmp.put((byte) (deviceConfig.isTrackEnable() ? 1 : 0));
        tmp.put((byte) (deviceConfig.isWeatherEnable() ? 1 : 0));
        tmp.put(getBwMode());
        tmp.put(deviceConfig.getSex());
        tmp.put(deviceConfig.getLeapSecond());
        tmp.put(deviceConfig.getLengthUnitSystem().getValue());
        tmp.put(TimeZoneOffset.getQuarterHourOffset());
        tmp.put(deviceConfig.getLanguage());

        addTimeout(60 * 1000, timeoutTask);
        // All 21 bytes are written, so the position is 21 and the copy is the whole buffer.
        sendCommand(commandId, Arrays.copyOf(tmp.array(), tmp.position()));
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        // Each packet's payload is appended before its subtype is checked, so the final packet's
        // data is included.
        dataStream.write(value, 2, value.length - 2);
        byte subType = (byte) PacketUtil.getSubtype(value);
        // A nonzero subtype means more packets follow; the timeout stays armed meanwhile.
        if (subType == 0) {
            removeTimeout(timeoutTask);
            byte[] valueToHandle = dataStream.toByteArray();
            try {
                Logger.error("InitSystemTransaction", " onReceiveCmd() ");
                BandConfig config = parseConfig(valueToHandle);
                // The device type is set before setResult, so the stored config already carries
                // it.
                applyModelType(context.getDevice(), config);
                setResult(config);
                stop(TransactionResult.success);

            } catch (Throwable e) {
                // A short reply makes a buffer read throw, and that lands here as errorDataFormat.
                ThrowableExtension.printStackTrace(e);
                stop(TransactionResult.errorDataFormat);
            }
        }
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{commandId};
    }

    /**
     * Maps the configured device color to a mode byte: bwAInver gives 1, bwAndYbInver gives 2, and
     * every other color gives 0.
     */
    private byte getBwMode() {
        switch (deviceConfig.getDeviceColor()) {
            case bwAInver:
                return 0x01;
            case bwAndYbInver:
                return 0x02;
            default:
                return 0;
        }
    }

    /**
     * The fixed part is 36 bytes: filter 4, language 1, reminder pair 4, three alarms 9,
     * anti-disturb 4, address 6, display 1, function 1, find-car 1, one skipped byte, and person
     * info 4. The later sections are optional, but each is guarded only by hasRemaining, so a
     * section that is present but cut short throws.
     */
    private static BandConfig parseConfig(byte[] value) {

        Logger.infoAndRecord("InitSystemTransaction", " Will parse value   = " + BytesUtil.toHex(value));

        BandConfig deviceConfig = new BandConfig();
        ByteBuffer buffer = wrapLittleEndian(value);

        HexValue filter = new HexValue();
        filter.setValue(buffer.getInt());
        deviceConfig.setMessageFilter(filter);
        deviceConfig.setLanguageId(buffer.get());///语言
        readReminderPair(buffer, deviceConfig);///提醒左右两个
        readAlarms(0, 3, buffer, deviceConfig);
        readAntiDisturbTime(buffer, deviceConfig);///免提扰时间
        readAddress(buffer, deviceConfig);///蓝牙的mac
        readDisplaySettings(buffer, deviceConfig);///显示设置
        readFunctionFlags(buffer, deviceConfig);///功能设置
        readFindCarSettings(buffer, deviceConfig);
        // One byte between the find-car flags and person info is read and discarded.
        buffer.get();
        readPersonInfo(buffer, deviceConfig);
        // Only the count argument decides how many alarms are read: 7 alarms of 3 bytes each, 21
        // bytes in all.
        if (buffer.hasRemaining()) readAlarms(4, 7, buffer, deviceConfig);
        if (buffer.hasRemaining()) readSerialNumber(buffer, deviceConfig);
        if (buffer.hasRemaining()) readPackedValue(buffer, deviceConfig);///硬件版本号
        if (buffer.hasRemaining()) {///固件版本号，和设备名字

            readVersionStrings(buffer, deviceConfig);

        }
        // The time format is the last byte of the whole reply, taken by index rather than from the
        // buffer position. It is the same byte whichever optional sections were present.
        byte fw1= value[value.length-1];
        Logger.debug("InitSystemTransaction", " 初始化设备的类型  = "+fw1);
        deviceConfig.setTimeFormat(fw1);

        return deviceConfig;
    }

    /**
     * Two hour/minute byte pairs fill alarm slots 0 and 1; each is switched on only when its time
     * is valid.
     */
    private static void readReminderPair(ByteBuffer buffer, BandConfig deviceConfig) {
        Alarm pairAlarm = new Alarm();
        pairAlarm.setHour(buffer.get());
        pairAlarm.setMinute(buffer.get());
        pairAlarm.setSwitchState(pairAlarm.isTimeValid());
        deviceConfig.setAlarmSlot(0, pairAlarm);

        Alarm remindAlarm = new Alarm();
        remindAlarm.setHour(buffer.get());
        remindAlarm.setMinute(buffer.get());
        remindAlarm.setSwitchState(remindAlarm.isTimeValid());
        deviceConfig.setAlarmSlot(1, remindAlarm);
    }

    private static void readAlarms(int startSlot, int count, @NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        for (int i = 0; i < count; ++i) {
            deviceConfig.addAlarm(readAlarm(buffer));
        }

        Logger.info("InitSystemTransaction", "config alarms=" + deviceConfig.getAlarms());
    }

    /**
     * Byte 1 holds the hour in bits 0 to 6, and bit 7 is an off flag. Byte 2 is the minute, and
     * byte 3 bits 0 to 6 are weekday flags. Example: 0x88, 0x1E, 0x03 give 08:30 with flags 0 and
     * 1 set, switched off.
     */
    private static Alarm readAlarm(ByteBuffer buffer) {
        byte v1 = buffer.get();
        byte v2 = buffer.get();
        byte v3 = buffer.get();
        Alarm alarm = new Alarm();
        alarm.setHour(v1 & 0x7F);
        alarm.setMinute(v2);
        for (int i = 6; i >= 0; --i) {
            alarm.setWeekFlag(i, (v3 >> i & 1) != 0);
        }
        boolean switchOn = (v1 >> 7 & 1) == 0;
        // Three zero bytes mark an empty alarm even though 00:00 is a valid time.
        boolean invalid = (v3 == 0 && v1 == 0 && v2 == 0) || !alarm.isTimeValid();
        alarm.setSwitchState(switchOn);
        alarm.setValid(!invalid);
        return alarm;
    }

    private static void readAddress(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        byte[] address = new byte[6];
        buffer.get(address);
        deviceConfig.setRawData(address);
    }

    private static void readDisplaySettings(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        // Masked to 0 to 255 so the bit tests work on the unsigned byte value.
        int flags = buffer.get() & 0xFF;
        // Bits 0 to 1 choose the backlight and bits 2 to 3 the remind light: 0 is night, 1 is on,
        // and 2 or 3 is off. Example: 0x5D gives backlight on, remind light off, gesture light and
        // track on, and anti-lost and weather off.
        int backlightSwitch = flags & 3;
        switch (backlightSwitch) {
            case 0:
                deviceConfig.setBackLight(LightModeWithAuto.night);
                break;
            case 1:
                deviceConfig.setBackLight(LightModeWithAuto.on);
                break;
            default:
                deviceConfig.setBackLight(LightModeWithAuto.off);
                break;
        }
        int remindLightSwitch = (flags >> 2) & 3;
        switch (remindLightSwitch) {
            case 0:
                deviceConfig.setRemindMode(LightMode.night);
                break;
            case 1:
                deviceConfig.setRemindMode(LightMode.on);
                break;
            default:
                deviceConfig.setRemindMode(LightMode.off);
                break;
        }
        deviceConfig.setGestureLight(((flags >> 4) & 0x01) == 1);
        deviceConfig.setAntiLost(((flags >> 5) & 0x01) == 1);
        deviceConfig.setTrackEnable(((flags >> 6) & 0x01) == 1);
        deviceConfig.setWeatherEnable(((flags >> 7) & 0x01) == 1);
    }

    private static void readFunctionFlags(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {

        // Bits 0 to 7 map in order to wrist detect, message light, high light, sedentary remind,
        // right hand, restore record, auto heart rate and auto sync.
        int status = buffer.get() & 0xFF;
        deviceConfig.setWristDetect((status & 0x01) == 1);
        deviceConfig.setMessageLight(((status >> 1) & 0x01) == 1);
        deviceConfig.setHighLight(((status >> 2) & 0x01) == 1);
        // The high-light time does not come from the reply; it is always set to 08:00 to 18:00.
        deviceConfig.setHighLightTime(new TimeRange().setStartHour(8).setStartMinute(0).setEndHour(18).setEndMinute(0));
        boolean isSedentaryEnable = (status >> 3 & 0x01) == 1;
        Logger.info("InitSystemTransaction", " version2 , yes1 is sedentary enable = " + isSedentaryEnable);
        deviceConfig.setSedentaryRemind(isSedentaryEnable);

        boolean isRightHand = (status >> 4 & 0x01) == 1;

        deviceConfig.setWearMode(isRightHand ? WearHand.rightHand : WearHand.leftHand);

        int needToRestoreRecStatus = (status >> 5) & 0x01 ;
        deviceConfig.setNeedToRestoreRec(needToRestoreRecStatus==1);

        int readStatus2 = status >> 6 & 0x01;   //是否开启自动心率

        Logger.info("InitSystemTransaction", " readStatus2  autoHeartRateStatus = " + readStatus2);
        deviceConfig.setAutoHeartRate(readStatus2 == 1);

        int readStatus3 = status >> 7 & 0x01; //是否开自动同步
        Logger.info("InitSystemTransaction", " readStatus2  autoSyncStatus = " + readStatus3);
        deviceConfig.setAutoSync(readStatus3 == 1);
    }

    /**
     * Bit 0 maps to auto lock screen, bit 1 to start engine and bit 2 to find car.
     */
    private static void readFindCarSettings(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        // Only bits 0 to 2 are used; the rest of the byte is ignored.
        int status = buffer.get() & 0xFF;

        int lockScreenStatus = status & 0x01;
        Logger.info("InitSystemTransaction", " 初始化自动锁屏结果 = "+lockScreenStatus);
        deviceConfig.setAutoLockScreen(lockScreenStatus == 1);

        int readStatus2 = status >> 1 & 0x01;
        deviceConfig.setStartEngine(readStatus2 == 1);
        Logger.info("InitSystemTransaction", " readStatus3  startEngineSwitch = " + readStatus2);
        boolean isFindDeviceOpen = (status >> 2 & 0x01) == 1 ;
        deviceConfig.setFindCar(isFindDeviceOpen);
        Logger.info("InitSystemTransaction", " 寻车功能是否开启 = "+deviceConfig.isFindCar());
    }

    private static void readAntiDisturbTime(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        // Four bytes in order: start hour, start minute, end hour, end minute.
        TimeRange mTimeRange = new TimeRange().setStartHour(buffer.get()) .setStartMinute(buffer.get())
                .setEndHour(buffer.get()).setEndMinute(buffer.get());
        Logger.info("InitSystemTransaction", " readAntiDisturbTime  mTimeRange = "+mTimeRange);
        deviceConfig.setAntiDisturbTime(mTimeRange);
        Logger.info("InitSystemTransaction", " config.getAntiDisturbTime() = "+deviceConfig.getAntiDisturbTime());
        if(deviceConfig.getAntiDisturbTime().isValid()){
            deviceConfig.getAntiDisturbTime().isSameStartAndEnd();
        }
        Logger.info("InitSystemTransaction", " isEnable = "+mTimeRange.isValid());
        // Anti-disturb counts as enabled exactly when the decoded range is valid.
        deviceConfig.setAntiDisturb(mTimeRange.isValid());

    }

    private static void readPersonInfo(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        SedentaryConfig sedentaryConfig = new SedentaryConfig();
        // Each byte is masked so values above 127 stay positive; for example, a byte of 0xC8 gives
        // 200.
        sedentaryConfig.setSedentaryThreshold(buffer.get() & 0xff)
                .setSedentaryInterval(buffer.get() & 0xff)
                .setStepThreshold(buffer.get() & 0xff)
                .setDurationThreshold(buffer.get() & 0xff);
        deviceConfig.setSedentaryTime(sedentaryConfig);

    }

    private static void readSerialNumber(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        // A 4-byte little-endian int stored as the firmware version.
        deviceConfig.setFirmwareVersion(buffer.getInt());
    }

    private static void readPackedValue(@NonNull ByteBuffer buffer, @NonNull BandConfig deviceConfig) {
        int packed = buffer.getInt();
        // Low 24 bits become the firmware version number and the top 8 bits the hardware version.
        // Example: 0x02010203 gives hardware 2 and firmware 0x010203.
        int fwVersion = packed & 0xFFFFFF;
        int hardwareVersion = packed >> 24 & 0xFF;
        deviceConfig.setFirmwareVersionNumber(fwVersion);
        deviceConfig.setHardwareVersion(hardwareVersion);

    }

    private static void readVersionStrings(ByteBuffer buffer, BandConfig deviceConfig) {
        try {
            // The name is four bytes, each turned into one char.
            deviceConfig.setDeviceName("" +
                    (char) buffer.get() +
                    (char) buffer.get() +
                    (char) buffer.get() +
                    (char) buffer.get());
            byte low = buffer.get();
            // The model is printed with the second byte first; for example, bytes 0x03 then 0x01
            // give "1.3".
            deviceConfig.setDeviceModel(buffer.get() + "." + low);
        } catch (Exception e) {
            // If the section is too short to read, both name and model are set to empty strings
            // instead of failing the whole parse.
            deviceConfig.setDeviceName("");
            deviceConfig.setDeviceModel("");
        }

    }

    private static void applyModelType(@NonNull DeviceContext deviceContext, @NonNull BandConfig deviceConfig) {
        // Only this device type gets 1; every other type gets 0.
        if (deviceContext.getDeviceType().equals(DeviceModel2.WELOOPNOW3)) {
            deviceConfig.setDeviceType(1);
        } else {
            deviceConfig.setDeviceType(0);
        }
    }
}
