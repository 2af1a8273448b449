/*
 * Initialises the watch: packs the phone platform, the IMEI bytes, the UTC time, the quarter-hour
 * zone offset, the body and goal values, the feature flags, the unit system and four heart-rate
 * thresholds into a BitBuffer. It sends that buffer as command 0x70 after a 500 ms delay on a new
 * thread, under a one-minute timeout. Each reply packet's payload, without its first two bytes, is
 * appended to responseBuffer until a subtype-0 packet arrives. The joined bytes are then decoded
 * by parseInitResponse into a CorosConfig, which becomes the result. Decoding reads the blocks in
 * a fixed order, and each helper advances the shared ByteBuffer, so the order of the calls must
 * match the watch's layout.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.model.BongResult;
import com.yf.lib.bluetooth.model.IntervalAlarm;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.PhonePlatform;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.bluetooth.params.CorosConfig;
import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.bluetooth.util.BitBuffer;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 初始化设备
 */
public class CorosWatchInitSystemTransaction extends CmdOnlyTransaction {
    private static final String TAG = "CorosWatchInitSystemTransaction";

    private final ConfigParam config;
    /**
     * The same code both builds the outgoing command and is reported by getCmdCodes to select the
     * replies.
     */
    private final byte cmdId = 0x70;    // 112
    /**
     * Created fresh in onStart2; payloads from multi-packet replies collect here in arrival order.
     */
    private ByteArrayOutputStream responseBuffer;
    /**
     * Pause in milliseconds before the init command is sent.
     */
    private int delayMs = 500;

    public CorosWatchInitSystemTransaction(@NonNull ConfigParam param) {
        this.config = param;
    }

    @Override
    void onStart2() {
        // 18 is only the initial capacity; the stream grows as packets arrive.
        responseBuffer = new ByteArrayOutputStream(18);//18
        // The put calls below follow the byte layout the watch expects, so reordering, adding or
        // removing a field shifts every later field.
        BitBuffer bb = BitBuffer.allocate(37);
        // Writes 1 for Android and 0 for any other platform.
        bb.putAlignedByte((byte) ((config.getPhoneType() == PhonePlatform.android) ? 1 : 0));  //1

        // 蓝牙地址（mac地址）
        bb.putAlignedBytes(config.getImeiBytes());    //6

        // set utc time to the watch    UTC时间戳
        bb.putInt((int) (PacketUtil.getTimestamp()));    //4
        //标准时区偏移量(与用户时区偏移量无关)
        bb.putInt(TimeZoneOffset.getQuarterHourOffset());   //4

        //国家
        bb.putAlignedByte(config.getLanguage()); //1
        //身高
        bb.putAlignedByte((byte) config.getHeightInCm());  //1
        //体重
        bb.putAlignedByte((byte) config.getWeightInKg());      //1
        //年龄
        bb.putBits(7, (byte) config.getAgeInYear());
        //性别
        bb.putByte(config.getSex()); //1
        //目标步数
        bb.putShort((short) config.getGoalStep()); //2
        //目标卡路里
        bb.putShort((short) config.getGoalKCal()); //2
        //目标运动量
        bb.putShort((short) config.getGoalTimeInSecond()); //2

        //自动追踪使能
        bb.putByte((byte) (config.isTrackEnable() ? 1 : 0)); //1
        //天气
        bb.putByte((byte) (config.isWeatherEnable() ? 1 : 0)); //1
        //单位制 8 bits
        bb.putByte(config.getLengthUnitSystem().getValue());//1

        // 心率阈值 32 bits
        int[] heartRates = config.getHeartRates();
        // Exactly four thresholds are sent, one byte each, keeping their low 8 bits (200 becomes
        // bits 0xC8); a null array or any other length sends four zeros instead, so the packet
        // size stays the same.
        if (heartRates != null && heartRates.length == 4) {
            bb.putAlignedByte((byte) (heartRates[0]));    //1
            bb.putAlignedByte((byte) (heartRates[1]));   //1
            bb.putAlignedByte((byte) (heartRates[2]));    //1
            bb.putAlignedByte((byte) (heartRates[3]));  //1
        } else {
            // The invalid array is logged before zeros are written in its place.
            Logger.infoAndRecordAlt(TAG, "invalid HeartRateZone = " + Arrays.toString(heartRates));
            bb.putAlignedByte((byte) 0);    //1
            bb.putAlignedByte((byte) 0);   //1
            bb.putAlignedByte((byte) 0);    //1
            bb.putAlignedByte((byte) 0);  //1
        }

        // start waiting for the response from watch
        addTimeout(1000 * 60, timeoutTask);//等待时间变成1分钟
        // The timeout is armed before this thread starts, so the 500 ms delay counts against the
        // one minute; the send sits in finally, so it still happens if the sleep is interrupted.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // send the command to the watch
                    sendCommand(cmdId, Arrays.copyOf(bb.toByteArray(), bb.toByteArray().length));
                }
            }
        }.start();
    }

    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        // Drops each packet's first two bytes (header and subtype) and keeps only the payload.
        responseBuffer.write(value, 2, value.length - 2);

        int sub = PacketUtil.getSubtype(value);

        // A packet with subtype 0 is the last one; earlier packets are only buffered.
        if (sub == 0) {
            removeTimeout(timeoutTask);

            CorosConfig config;
            byte[] responseData = responseBuffer.toByteArray();
            try {
                // A payload shorter than the blocks being read throws an exception here, which
                // ends the transaction with errorDataFormat.
                config = parseInitResponse(responseData);
                setResult(config);
                stop(TransactionResult.success);
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                stop(TransactionResult.errorDataFormat);
            }
        }
    }

    @Override
    int[] getCmdCodes() {
        return new int[]{cmdId};
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };

    /**
     * Reads the payload little-endian. The bind-state byte is always read. The platform and model
     * id are read only on bongSuccess, and each later block is read only while bytes remain. A
     * reply cut short after one block therefore leaves the later fields unset instead of failing.
     */
    public static CorosConfig parseInitResponse(byte[] value) {
        ByteBuffer bb = wrapLittleEndian(value);
        Logger.infoAndRecord(TAG, " 设备返回初始化数据 = " + BytesUtil.toHex(value));

        CorosConfig config = new CorosConfig();
        BongResult result = parseBongState(bb, config);//处理手表是否绑定状态

        if (result == BongResult.bongSuccess) {//只有绑定成功的回来的命令，才需要我们解析
            config.setPlatformType(bb.get());                       // 平台类型， 数值块 1

            // The 4-byte little-endian model id is stored as a decimal string, e.g. bytes 01 00 00
            // 00 give "1".
            int mModelId = bb.getInt();                        // 数值块 4
            config.setModelId(String.valueOf(mModelId));                      // 机型ID 数值块 4

            // 设备device的mac地址
            if (bb.hasRemaining()) parseAddress(bb, config);                     // 数值块 6

            // 手表配置参数标志位   1个字节的位数据
            if (bb.hasRemaining()) parseFlags(bb, config);                       // 数值块 1

            // 设备设置参数 4个字节命令数据包 转化为int型
            if (bb.hasRemaining()) parseSettings(bb, config);                    // 数值块 4

            // 获取A模式数据佩戴 时间开关状态
            if (bb.hasRemaining()) parseWristDataA(bb, config);                      //数值块 4

            // 获取B模式数据佩戴 开关状态
            if (bb.hasRemaining()) parseWristDataB(bb, config);                     //数值块 4

            // 获取C模式数据佩戴 开关状态
            if (bb.hasRemaining()) parseWristDataC(bb, config);                      //数值块 4

            // 闹钟
            if (bb.hasRemaining()) parseAlarms(bb, config);                      // 数值块5

            // currentData1-8,scrShowCtrlData1-4,menuShowCtrlData1-2
            if (bb.hasRemaining()) parseStatusFields(bb, config);    // 数值块 7

            // timestamp & timezone 4的倍数 UTC的当前时间
            if (bb.hasRemaining()) parseTimeInfo(bb, config);                    // 数值块6
        }
        // When binding did not succeed, the returned config holds only the bind state and the
        // settings version.
        return config;
    }

    /**
     * 解析绑定状态
     */
    @NonNull
    private static BongResult parseBongState(@NonNull ByteBuffer bb, @NonNull CorosConfig config) {

        // Must be the first read, because later blocks start after this byte.
        byte temp = bb.get();//切记这个地方会移动指向  原数据报的前面两个数值块 1 & 2
        // The low nibble selects the bind result; e.g. 0xA1 gives valueOf(1).
        BongResult result = BongResult.valueOf(temp & 0x0F);//1 bong state
        config.setBongState(result);

        // The high nibble is the settings version; the mask undoes sign extension, so 0xA1 gives
        // 10 rather than a negative value.
        int svi = ((int) temp >> 4) & 0x0F;//2 system version id

        config.setSystemSettingVersion(svi);

        Logger.info(TAG, " Parse device bong state  = " + result + ", systemVersion = " + svi);

        return result;
    }

    // 设备绑定MAC地址的conf解析 数值块 6
    private static void parseAddress(@NonNull ByteBuffer bb, @NonNull CorosConfig config) {
        // Consumes exactly six bytes; fewer remaining throws, and the caller turns that into
        // errorDataFormat.
        byte[] bytes = new byte[6];
        bb.get(bytes);
        config.setMacAddress(bytes);
    }

    // 手表配置参数标志位   1个字节的位数据 数值块 1
    private static void parseFlags(ByteBuffer bb, CorosConfig config) {
        byte temp = bb.get();

        // Bits 0 to 3 are 24-hour time, metric, track GPS and workout GPS, and bits 4 to 7 are
        // ignored; e.g. 0x05 turns on 24-hour time and track GPS only.
        boolean w24h = ((temp & 0x01) == 1);
        config.setTimeFormat24h(w24h);

        boolean wMetric = ((temp >> 1) & 0x01) == 1;
        config.setMetric(wMetric);

        boolean wTrackgps = ((temp >> 2) & 0x01) == 1;
        config.setTrackEnable(wTrackgps);

        boolean wWorkoutgps = ((temp >> 3) & 0x01) == 1;
        config.setWorkoutGps(wWorkoutgps);
    }

    /**
     * 设备设置参数 4个字节命令数据包 转化为int型
     * 0-1: lightMode
     * 2: screenBtm
     * 3: wristReading
     * 4: alarmRepeat
     * 5: sedentaryReminder
     * 6: wristCtrlEn
     * 7: orientExchange
     * 8: herstrapAntRf
     * 9: ambiAlert            是否开启环境声提示
     * 10: wristPos
     * 11: ActiAlertsLightScreen  是否开启来电提醒+屏幕灯光
     * 12: goalRemind
     * 13: runSurgingAlert
     * <p>
     * <p>
     * 设备 0 （关闭）1（自动）2（打开）,可设置 1，2
     * 手表 亮屏显示命令则设置为 2  默认1
     */

    private static void parseSettings(ByteBuffer bb, CorosConfig config) {
        // A little-endian int whose low 14 bits are decoded below, one feature per bit except the
        // two-bit light mode.
        int wSettings = bb.getInt();

        // Bits 0 and 1 give a value from 0 to 3, e.g. 0x02 means on under the 0 off, 1 auto, 2 on
        // scheme.
        config.setBackLight(LightModeWithAuto.valueOf(wSettings & 0x03));

        boolean usCharMessage = ((wSettings >> 2) & 1) == 1;
        config.setUsCharMessage(usCharMessage);

        //follow user hand
        boolean followUserHand = (((wSettings >> 3) & 1) == 1);
        config.setFollowUserHand(followUserHand);

        // wakeUpRaiseHand 抬手亮屏
        boolean wakeUpRaiseHand = (wSettings >> 4 & 0x01) == 0x01;
        config.setGestureLight(wakeUpRaiseHand);
        //wPairedRf 运动模式：开启 配对心率，无需再手动选择
        boolean wPairedRf = (wSettings >> 5 & 0x01) == 0x01;
        config.setPairedRf(wPairedRf);
        //wPairedFoot 运动模式：开启 配对跑步鞋，无需再手动选择
        boolean wPairedFoot = (wSettings >> 6 & 0x01) == 0x01;
        config.setPairedFoot(wPairedFoot);

        //wPairedPower 运动模式：开启自动配对 功率，无需再手动选择
        boolean wPairedPower = (wSettings >> 7 & 0x01) == 0x01;
        config.setPairedPower(wPairedPower);

        //antHeartRate
        boolean antHeartRate = (wSettings >> 8 & 0x01) == 0x01;
        config.setAntHeartRate(antHeartRate);

        //是否开启环境声提示
        boolean ambiAlert = (wSettings >> 9 & 0x01) == 0x01;
        config.setAmbiAlert(ambiAlert);


        //Left  (0) Right (1)
        WearHand hand = (wSettings >> 10 & 0x01) == 0x01 ? WearHand.rightHand : WearHand.leftHand;
        // Bit 10 set means right hand; clear means left hand.
        config.setWearMode(hand);

        //是否开启来电提醒+屏幕灯光
        boolean actiAlertsLightScreen = (wSettings >> 11 & 0x01) == 0x01;
        config.setMessageLight(actiAlertsLightScreen);


        // 运动提醒  开关
        boolean wGoalRemind = (wSettings >> 12 & 0x01) == 0x01;
        config.setGoalRemind(wGoalRemind);

        //攀爬 声控
        int runSurgingAlert = wSettings >> 13 & 0x01;
        // Kept as an int, 0 or 1, not as a boolean.
        config.setRunSurgingAlert(runSurgingAlert);
    }

    // A模式佩戴时间段 数值块 4
    private static void parseWristDataA(ByteBuffer bb, CorosConfig config) {
        // Each of the four bytes is signed, so a byte above 127 would become negative; valid hours
        // (0 to 23) and minutes (0 to 59) are unaffected. The B and C readers below use the same
        // layout.
        TimeRange data = new TimeRange();
        data.setStartHour((int) bb.get());
        data.setStartMinute((int) bb.get());
        data.setEndHour((int) bb.get());
        data.setEndMinute((int) bb.get());
        config.setWristTimeRangeA(data);
    }

    // B模式佩戴时间段 数值块 4
    private static void parseWristDataB(ByteBuffer bb, CorosConfig config) {
        TimeRange data = new TimeRange();
        data.setStartHour((int) bb.get());
        data.setStartMinute((int) bb.get());
        data.setEndHour((int) bb.get());
        data.setEndMinute((int) bb.get());
        config.setWristTimeRangeB(data);
    }

    // C模式佩戴时间段 数值块 4
    private static void parseWristDataC(ByteBuffer bb, CorosConfig config) {
        TimeRange data = new TimeRange();
        data.setStartHour((int) bb.get());
        data.setStartMinute((int) bb.get());
        data.setEndHour((int) bb.get());
        data.setEndMinute((int) bb.get());
        config.setWristTimeRangeC(data);
    }


    // 闹钟数量 + 每个闹钟 3个字节 数值块 5
    private static void parseAlarms(ByteBuffer bb, CorosConfig config) {

        // The count is a signed byte: a count above 127 reads negative, the loop then runs zero
        // times, and the negative count is still stored.
        final int getLength = bb.get();
        config.setAlarmCount(getLength);
        for (int i = 0; i < getLength; i++) {
            IntervalAlarm alarm = new IntervalAlarm();

            // Each alarm is a 16-bit field plus one week byte. Bits 0 to 3 are the id, bit 4 is
            // on/off, bits 5 to 9 are the hour and bits 10 to 15 the minute; e.g. 0x7915 gives id
            // 5, on, 08:30. A negative short (minute 32 or more) still decodes correctly because
            // each shift is masked.
            int tempInt = bb.getShort();

            int alarmId = (((int) tempInt) & 0x0F);
            alarm.setId(alarmId);

            int mOpen = ((int) (tempInt >> 4)) & 0x01;
            Logger.info(TAG, " 闹钟的原始开关状态 = " + mOpen);
            alarm.setSwitchState(mOpen == 1 ? true : false);

            int mHour = ((int) (tempInt >> 5)) & 0x001F;
            alarm.setHour(mHour);

            int mMinute = (((int) tempInt) >> 10) & 0x003F;
            alarm.setMinute(mMinute);

            // Bit 7 set means a repeating alarm, with bits 0 to 6 as weekday flags; when it is
            // clear the week flags are left untouched.
            byte mRepeatWeek = bb.get();                       // 设置闹钟的一周重复性

            int mRepeatSingle = (((int) mRepeatWeek) >> 7) & 0x01;
            boolean isOnceAlarm = mRepeatSingle == 0;
            if (!isOnceAlarm) {
                for (int index = 6; index >= 0; index--) {
                    // 每一位对应一周中的一天
                    boolean mState = ((((int) mRepeatWeek) >> index) & 1) == 0 ? false : true;
                    alarm.setWeekFlag(index, mState);
                }
            }

            alarm.setRepeatSingle(mRepeatSingle);        // repeat single

            // Every decoded alarm is marked valid and appended in wire order.
            alarm.setValid(true);

            Logger.info(TAG, "Alarm index = " + alarm.getId() + " isOnceAlarm = " + isOnceAlarm + "，alarm =  " + alarm);
            config.addAlarm(alarm);
        }
    }


    //currentData1-8,scrShowCtrlData1-4,menuShowCtrlData1-2, 以及goalFlagData
    private static void parseStatusFields(ByteBuffer bb, CorosConfig config) {
        // Four bytes, each holding vibration in its low nibble and voice in its high nibble, for
        // alarm, key, sport and message in that order; e.g. 0x32 gives vibration 2 and voice 3.
        byte temp = bb.get();
        config.setAlarmVibrationLevel(((int) temp) & 0x0F);

        config.setAlarmVoiceLevel(((int) (temp >> 4)) & 0x0F);

        temp = bb.get();
        config.setKeyVibrationLevel(((int) temp) & 0x0F);
        config.setKeyVoiceLevel(((int) (temp >> 4)) & 0x0F);

        temp = bb.get();
        config.setSportVibrationLevel(((int) temp) & 0x0F);
        config.setSportVoiceLevel(((int) (temp >> 4)) & 0x0F);

        temp = bb.get();
        config.setMessageVibrationLevel(((int) temp) & 0x0F);
        config.setMessageVoiceLevel(((int) (temp >> 4)) & 0x0F);

        // 跳过 2 个字节
        bb.getShort();
    }

    // 时间信息 4的倍数 数值块 6
    private static void parseTimeInfo(ByteBuffer bb, CorosConfig config) {
        // The 32-bit seconds value is masked to unsigned, so -1 becomes 4294967295 instead of a
        // negative time.
        int tz = bb.getInt();

        // UTC 的当前时间
        long utc = tz & 0xFFFFFFFFL;

        // 会区来自 UTC 的15分钟的数量
        int timezone = bb.getShort() * 15;
        // The timezone is in minutes: the signed short counts quarter hours, so 32 gives 480 and
        // -20 gives -300.
        config.setUtcTime(utc);
        config.setTimezone(timezone);
    }
}
