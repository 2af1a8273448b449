/*
 * Fetches a device's state and hands it to a task as a BandConfig. syncConfig first sends an empty
 * data transaction; once its listener reports a busy node it calls getDeviceState. That either
 * finishes at once with a default BandConfig for unsupported firmware or enqueues a
 * GetDeviceStateTransaction carrying the ConfigParam values. The reply is parsed by byte offset in
 * one of two layouts chosen by device model, and for some NOW2 firmware a follow-up transaction
 * enables automatic heart rate before the task stops. The static device field is shared state read
 * by the static alarm parser.
 */
package com.yf.lib.bluetooth.protocol2;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.params.BandConfig;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.model.HexValue;
import com.yf.lib.bluetooth.model.LengthUnitSystem;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.PhonePlatform;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.protocol.callback.EventListener;
import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.protocol.exception.ProtocolCommandException;
import com.yf.lib.bluetooth.transaction.GetDeviceStateTransaction;
import com.yf.lib.bluetooth.transaction.SendDataTransaction;
import com.yf.lib.bluetooth.transaction.SetHeartRateTransaction;
import com.yf.lib.bluetooth.transaction.TransactionContext;
import com.yf.lib.log.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ConfigHelper {
    private static final String LOG_TAG = "ConfigHelper";
    /**
     * Config parsed from the latest device-state reply; the heart-rate callbacks read and update
     * it after parseDeviceState assigns it.
     */
    private BandConfig result;
    /**
     * Static, so every instance shares it: syncConfig and getDeviceState assign it, and the static
     * readAlarm reads it for the onceAlarmSupport check, so it must be set before any parse.
     */
    private static DeviceContext device;

    /**
     * Starts an empty-payload SendDataTransaction on the given scheduler and moves on to
     * getDeviceState only from the listener, when ModeChecker.isBusy accepts the reported node;
     * other events do nothing. The task's param must be a ConfigParam, or the cast throws
     * ClassCastException before anything is sent.
     */
    void syncConfig(final DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task) throws ProtocolCommandException {
        device = deviceContext;
        final ConfigParam configParam = (ConfigParam) TaskExecutor.getParam(task);
        SendDataTransaction transaction = new SendDataTransaction(new byte[]{});
        transaction.setTag("SyncNotificationFilterOutList").setScheduler(transactionContext).startWith(new EventListener() {
            @Override
            public void onEvent(int node, int oldState, int newState, Object... extraData) {
                if (ModeChecker.isBusy(node)) {
                    Logger.info(LOG_TAG, "Sync notification filter " + node + ", " + oldState);
                    getDeviceState(deviceContext, transactionContext, task, configParam);
                }
            }
        });
    }

    /**
     * Ends the task in one of three ways: success with a default BandConfig when the firmware is
     * not supported, errorTimeout when the state request times out, or success with the parsed
     * config, possibly after a heart-rate transaction.
     */
    private void getDeviceState(final DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task, ConfigParam configParam) {
        device = deviceContext;
        if (isVersionSupported(deviceContext)) {
            // A device that cannot set the length unit gets metric.
            byte lengthUnits = configParam.getLengthUnitSystem().getValue();
            if (!deviceContext.supportsFunction(DeviceFeature.SettingLengthUnitSystem)) {
                lengthUnits = LengthUnitSystem.metricSystem.getValue();
            }

            // Arguments are positional: height in cm, weight in kg, step goal, length unit, goal
            // reminder hour and minute, then the track and weather switches.
            GetDeviceStateTransaction transaction = new GetDeviceStateTransaction(configParam.getHeightInCm(), configParam.getWeightInKg(),
                    configParam.getGoalStep(), lengthUnits,
                    configParam.getGoalRemindHour(), configParam.getGoalRemindMinute(), configParam.isTrackEnable(), configParam.isWeatherEnable(),
                    new GetDeviceStateTransaction.DeviceStateListener() {
                        @Override
                        public void onDataReceived(byte[] data) {
                            // A null reply yields a default BandConfig instead of failing;
                            // otherwise the device model picks the byte layout.
                            result = parseDeviceState(deviceContext, data);

                            String version = deviceContext.getSoftwareVersion();
                            DeviceModel2 model = deviceContext.getDeviceType();
                            // Only a NOW2 whose firmware string sorts at or after V 4.8, ignoring
                            // case, and whose auto heart rate is off gets the extra transaction; V
                            // 4.9 qualifies, V 4.7 does not, and every other case stops right
                            // away.
                            if (!result.isAutoHeartRate() && model == DeviceModel2.NOW2 && "V 4.8".compareToIgnoreCase(version) <= 0) {
                                Logger.info(LOG_TAG, " GetDeviceStateNewTransaction run 1 ");
                                // The argument is always true here, because the branch requires
                                // auto heart rate to be off.
                                SetHeartRateTransaction transaction = new SetHeartRateTransaction(!result.isAutoHeartRate(), new SetHeartRateTransaction.HeartRateListener() {
                                    @Override
                                    public void onSend() {
                                        Logger.info(LOG_TAG, " SetHeartRateTransaction onSetStart() ");
                                    }

                                    @Override
                                    public void onTimeout() {
                                        Logger.info(LOG_TAG, " SetHeartRateTransaction onSetTimeout() ");
                                        // Timeout and failure still stop the task as a success,
                                        // with auto heart rate left false in the result; only
                                        // onSuccess flips it.
                                        task.onStop(StopCode.success, result);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Logger.info(LOG_TAG, " SetHeartRateTransaction onSetFinish() ");
                                        result.setAutoHeartRate(true);
                                        task.onStop(StopCode.success, result);
                                    }

                                    @Override
                                    public void onFailure() {
                                        Logger.info(LOG_TAG, " SetHeartRateTransaction onSetFail() ");
                                        task.onStop(StopCode.success, result);
                                    }
                                });
                                transaction.setScheduler(transactionContext).enqueue();
                            } else {
                                Logger.info(LOG_TAG, " GetDeviceStateNewTransaction run 2 ");
                                task.onStop(StopCode.success, result);
                            }
                        }

                        @Override
                        public void onTimeout() {
                            Logger.info(LOG_TAG, " onGetDeviceStateTimeOut() ");
                            // A missing device-state reply stops the task with errorTimeout and no
                            // config.
                            task.stop(StopCode.errorTimeout);
                        }
                    });

            transaction.setScheduler(transactionContext).enqueue();
        } else {
            // An unsupported model or firmware still counts as success, with an all-default
            // BandConfig.
            BandConfig config = new BandConfig();
            task.onStop(StopCode.success, config);
        }
    }


    /**
     * Decides whether the device-state request is supported: NOW2 always, WN02B01 from V 4.3,
     * WN08B08 from V 4.05, BN01L02 and BN01SH02 from V 2.20, and any other model never. Versions
     * are compared as plain case-sensitive strings.
     */
    private boolean isVersionSupported(final DeviceContext deviceContext) {

        String version = deviceContext.getSoftwareVersion();
        DeviceModel2 deviceType = deviceContext.getDeviceType();

        Logger.debug(LOG_TAG, "deviceType = " + deviceType + " , version = " + version);

        switch (deviceType) {
            case NOW2:
                return true;
            case WN02B01:
                // compareTo is lexicographic: V 4.5 sorts after V 4.3 and passes, while V 4.2
                // sorts before it and is rejected.
                if ("V 4.3".compareTo(version) > 0) {
                    return false;
                }
                break;
            case WN08B08:
                if ("V 4.05".compareTo(version) > 0) {
                    return false;
                }
                break;
            case BN01L02:
            case BN01SH02:
                if ("V 2.20".compareTo(version) > 0) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Picks the byte layout by device model: WN08B08 and WN02B01 use the watch layout, every other
     * model the NOW layout.
     */
    private BandConfig parseDeviceState(DeviceContext deviceContext, byte[] array) {
        BandConfig config = new BandConfig();
        if (array == null) {
            return config;
        }
        DeviceModel2 deviceType = deviceContext.getDeviceType();
        ByteBuffer buffer = ByteBuffer.wrap(array);
        // Every read in the parsers is a single byte or a byte run, so this order changes no value
        // read here.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        switch (deviceType) {
            case WN08B08:
            case WN02B01:
                parseWatchState(buffer, config);
                break;
            default:
                parseNowState(buffer, config); // 默认使用 NOW 版本
                break;
        }
        return config;
    }

    /**
     * Reads the NOW layout by absolute offset: filter at byte 0, OS 4, message light 5, language
     * 7, anti-lost 8, gesture 9, wear mode 10, three alarms at 13 to 21 and a six-byte address at
     * 22 to 27, so at least 28 bytes are needed. Later sections are read only when the array is
     * long enough, and shorter replies keep defaults for them.
     */
    private void parseNowState(@NonNull ByteBuffer buffer, @NonNull BandConfig config) {
        Logger.info(LOG_TAG, "parseNow() ");

        HexValue messageFilter = new HexValue();
        // Masking keeps the filter unsigned: byte -1 becomes 255.
        messageFilter.setValue(0xff & buffer.get(0));
        config.setMessageFilter(messageFilter);
        byte osType = buffer.get(4);
        config.setPhoneType(parseOsType(osType));
        byte appInstalled = buffer.get(5);
        config.setMessageLight(appInstalled != 0);
        byte gapModel = buffer.get(6);
        Logger.info(LOG_TAG, "gapModel = " + gapModel);
        byte languageId = buffer.get(7);
        config.setLanguageId(languageId);
        byte lostFlag = buffer.get(8);
        config.setAntiLost(lostFlag != 0);
        byte gestureLightTmp = buffer.get(9);
        // Only the exact value 1 enables the gesture light; 2 or any other nonzero value leaves it
        // off.
        config.setGestureLight(gestureLightTmp == 1);
        byte areMe = buffer.get(10);
        // Byte 10 maps 2 to vertical left hand, 1 to vertical right hand, 0 or 3 to left hand and
        // anything else to right hand; only 1 and 2 count as vertical display.
        boolean verticalDisplay = areMe == 2 || areMe == 1;
        config.setVerticalDisplay(verticalDisplay);
        WearHand wearHand = areMe == 2 ? WearHand.verticalLeftHand : areMe == 1 ? WearHand.verticalRightHand : areMe == 3 || areMe == 0 ? WearHand.leftHand : WearHand.rightHand;
        config.setWearMode(wearHand);
        Log.e(LOG_TAG, " wearMode Info, verticalDisplay is " + config.isVerticalDisplay() + ", wearMode = " + config.getWearMode());
        byte activate = buffer.get(12);
        Logger.info(LOG_TAG, "activate = " + activate);
        ((Buffer) buffer).position(13);
        readThreeAlarms(buffer, config);
        ((Buffer) buffer).position(22);
        readAddress(buffer, config);

        ((Buffer) buffer).position(28);
        // Bytes 32 to 36 hold the on/off switch, then sedentary threshold, interval, step
        // threshold and duration threshold, each read unsigned; a limit of 37 covers offset 36.
        if (buffer.limit() >= 37) { // 久坐提醒
            ((Buffer) buffer).position(32);
            byte sedentaryRemind = buffer.get();
            config.setSedentaryRemind(sedentaryRemind != 0);
            SedentaryConfig sedentaryTime = new SedentaryConfig();
            byte sedentaryThreshold = buffer.get();
            byte sedentaryInterval = buffer.get();
            byte stepThreshold = buffer.get();
            byte durationThreshold = buffer.get();
            sedentaryTime.setSedentaryThreshold(sedentaryThreshold & 0xff).setSedentaryInterval(sedentaryInterval & 0xff).setStepThreshold(stepThreshold & 0xff).setDurationThreshold(durationThreshold & 0xff);
            config.setSedentaryTime(sedentaryTime);
        }
        // Bytes 37 to 41 hold the high-light switch, then start hour and minute and end hour and
        // minute, stored as signed bytes.
        if (buffer.limit() >= 42) { // 点亮时段
            ((Buffer) buffer).position(37);
            byte highLight = buffer.get();
            config.setHighLight(highLight != 0);
            TimeRange highLightTime = new TimeRange();
            byte h1 = buffer.get();
            byte m1 = buffer.get();
            byte h2 = buffer.get();
            byte m2 = buffer.get();
            highLightTime.setStartHour(h1).setStartMinute(m1).setEndHour(h2).setEndMinute(m2);
            config.setHighLightTime(highLightTime);
        }
        if (buffer.limit() >= 43) { // 自动测量心率
            byte autoHeartRate = buffer.get(42);
            config.setAutoHeartRate(autoHeartRate != 0);
        }
        // Bytes 43 to 46 overwrite the four thresholds from bytes 33 to 36 in a different order:
        // step, duration, interval, then threshold. getSedentaryTime is non-null here because any
        // buffer reaching 47 bytes also passed the 37-byte block that set it.
        if (buffer.limit() >= 47) { // 四个久坐提醒的阀值等
            ((Buffer) buffer).position(43);
            int motionStepValue = 0xff & buffer.get();
            int sedentaryDurationTmp = 0xff & buffer.get();
            int sedentaryReminderHourTmp = 0xff & buffer.get();
            int sedentaryMotionStopTimeTmp = 0xff & buffer.get();
            SedentaryConfig sedentaryConfig = config.getSedentaryTime();
            sedentaryConfig.setStepThreshold(motionStepValue);
            sedentaryConfig.setDurationThreshold(sedentaryDurationTmp);
            sedentaryConfig.setSedentaryInterval(sedentaryReminderHourTmp);
            sedentaryConfig.setSedentaryThreshold(sedentaryMotionStopTimeTmp);
        }
        // Seven more three-byte alarms fill bytes 47 to 67, so 68 bytes are needed; they are
        // appended after the first three.
        if (buffer.limit() >= 68) { // 再读取 7 个闹钟
            ((Buffer) buffer).position(47);
            readAlarms(4, 7, buffer, config);
        }
        if (buffer.limit() >= 69) {
            // 一个字节，a bit flag，bit0 表示自动同步功能，其它 bit 不用管
            byte autoSyncTmp = buffer.get(68);
            // Only bit 0 counts: 0x03 gives true, 0x02 false.
            int bit0 = autoSyncTmp & 0xff & ((int) 0x01);
            boolean autoSync = bit0 != 0;
            config.setAutoSync(autoSync);
        }
    }

    /**
     * Appends count consecutive three-byte alarms read from the buffer's current position.
     */
    private static void readAlarms(int position, int count, @NonNull ByteBuffer buffer, @NonNull BandConfig config) {
        for (int i = 0; i < count; i++) { // push alarms
            config.addAlarm(readAlarm(buffer));
        }
        Logger.info(LOG_TAG, "读取闹钟到的设备闹钟列表： alarms = " + config.getAlarms());
    }

    /**
     * Reads the watch layout, which has no length checks and needs at least 29 bytes: filter 0, OS
     * 4, language 5, display mode 6, style 7, find-phone 8, do-not-disturb window 10 to 13, three
     * alarms 14 to 22 and the address 23 to 28.
     */
    private void parseWatchState(@NonNull ByteBuffer buffer, @NonNull BandConfig config) {
        Logger.info(LOG_TAG, "parseWatch() ");
        HexValue messageFilter = new HexValue();
        messageFilter.setValue(0xff & buffer.get(0));
        config.setMessageFilter(messageFilter);
        byte osType = buffer.get(4);
        config.setPhoneType(parseOsType(osType));
        byte currentLanguage = buffer.get(5);
        config.setLanguageId(currentLanguage);
        byte displayMode = buffer.get(6);
        config.setBackLight(parseDisplayMode(displayMode));
        byte style = buffer.get(7);
        // The style byte packs two settings: a low nibble equal to 1 turns on the gesture light,
        // and any nonzero high nibble turns on enhanced vibration; 0x11 sets both, 0x10 only
        // vibration.
        config.setGestureLight((0x0f & style) == 1);
        config.setEnhancedVibrate((0xf0 & style) != 0);
        byte findPhone = buffer.get(8);
        config.setAntiLost(findPhone != 0);
        byte oClock = buffer.get(9);
        Logger.info(LOG_TAG, "oClock = " + oClock);
        ((Buffer) buffer).position(10);
        readFlags(buffer, config);
        ((Buffer) buffer).position(14);
        readThreeAlarms(buffer, config);
        ((Buffer) buffer).position(23);
        readAddress(buffer, config);
    }


    /**
     * Any nonzero byte means Android; only zero means iPhone.
     */
    private static PhonePlatform parseOsType(byte b) {
        PhonePlatform type = b != 0 ? PhonePlatform.android : PhonePlatform.iphone;
        return type;
    }

    /**
     * 0 is night and 1 is on; 2 and every unknown value fall back to off.
     */
    private static LightModeWithAuto parseDisplayMode(byte b) {
        switch (b) {
            case 0:
                return LightModeWithAuto.night;
            case 1:
                return LightModeWithAuto.on;
            case 2:
            default:
                return LightModeWithAuto.off;
        }
    }

    /**
     * Copies the next six bytes from the current position as the config's raw data, advancing the
     * buffer by six.
     */
    static void readAddress(@NonNull ByteBuffer buffer, @NonNull BandConfig config) {
        byte[] addr = new byte[6];
        buffer.get(addr);
        config.setRawData(addr);
    }

    /**
     * Reads start hour, start minute, end hour and end minute, then turns do-not-disturb on only
     * if the window is valid and its start differs from its end.
     */
    static void readFlags(@NonNull ByteBuffer buffer, @NonNull BandConfig config) {
        byte startHour = buffer.get();
        byte startMinute = buffer.get();
        byte endHour = buffer.get();
        byte endMinute = buffer.get();
        config.setAntiDisturbWindow(startHour, startMinute, endHour, endMinute);

        boolean anti = config.getAntiDisturbTime().isValid() && !config.getAntiDisturbTime().isSameStartAndEnd();
        config.setAntiDisturb(anti);
    }

    /**
     * Reads three consecutive alarms, nine bytes, from the current position.
     */
    static void readThreeAlarms(@NonNull ByteBuffer buffer, @NonNull BandConfig config) {
        config.addAlarm(readAlarm(buffer));
        config.addAlarm(readAlarm(buffer));
        config.addAlarm(readAlarm(buffer));
    }

    /**
     * Decodes one three-byte alarm: bit 7 of the first byte is a flag and its low seven bits the
     * hour, the second byte is the minute, and bits 0 to 6 of the third are the week days. For
     * 0x87, 0x1E, 0x41 this gives hour 7, minute 30 and week flags 0 and 6. The static device must
     * already be set, since its features decide how the flag is used.
     */
    static Alarm readAlarm(ByteBuffer buffer) {
        byte hourExtra = buffer.get();
        byte minute = buffer.get();
        byte byteWeekRepeat = buffer.get();

        String weekRepeatContent = toBitString(byteWeekRepeat);
        int hour = hourExtra & 0x7F;
        String hourBit = toBitString(hourExtra);
        Logger.infoAndRecord(LOG_TAG, " -----> 读取闹钟 readAlarm: weekRepeat = " + byteWeekRepeat
                + ", repeat content  = " + weekRepeatContent + ", hour = " + hour + ", hour bit = " + hourBit + ", minute = " + minute);

        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMinute(minute);

        for (int i = 6; i >= 0; --i) {
            int weekRepeatValue = (byteWeekRepeat >> i) & 0x01;
            alarm.setWeekFlag(i, weekRepeatValue != 0);
        }

        // Devices with onceAlarmSupport take the switch from bit 7 of the hour byte, with a clear
        // bit meaning on, so 0x87 reads as off; validity comes from the time alone.
        if (device.supportsFunction(DeviceFeature.onceAlarmSupport)) {
            // 有 10 个闹钟
            boolean isNoRepeatedAlarm = (hourExtra >> 7 & 0x01) == 0x00;
            boolean isValidAlarmTime = alarm.isTimeValid();
            Logger.infoAndRecord(LOG_TAG, " 协议支持单次和10个闹钟: 开关状态 = "
                    + isNoRepeatedAlarm + ", 是否有效 = " + isValidAlarmTime);
            alarm.setSwitchState(isNoRepeatedAlarm);
            alarm.setValid(isValidAlarmTime);
        } else {
            // 只有 3个闹钟
            boolean isOpen = byteWeekRepeat != 0x00 && alarm.isTimeValid();
            alarm.setValid(isOpen);
            alarm.setSwitchState(isOpen);
            Logger.infoAndRecord(LOG_TAG, " 协议只支持3个闹钟: 有效和开关状态一致 = " + isOpen);
        }

        // An invalid time is reset to 00:00 with all week flags cleared, while the valid and
        // switch flags set above stay as they are.
        boolean isValidTime = alarm.isTimeValid();
        if (isValidTime == false) {
            alarm.setHour(0);
            alarm.setMinute(0);
            for (int i = 6; i >= 0; --i) {
                alarm.setWeekFlag(i, false);
            }
        }
        return alarm;
    }

    /**
     * Eight characters, most significant bit first: 0x41 gives 01000001.
     */
    public static String toBitString(byte b) {
        return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }
}
