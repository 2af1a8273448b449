/*
 * Collects a device's system configuration as a task result: sync state, resource needs, display
 * and reminder switches, time ranges, alarms, sound and vibration levels, GPS ephemeris timing and
 * sport settings. Values enter only through setters, a few chaining and most void, and apart from
 * toString the class has no getters that read them back; HelmetConfig extends it with further
 * settings. Several fields start with defaults rather than null: bong state bongSuccess, settings
 * version 1, empty TimeRange objects for the night, silent and sedentary periods, an empty alarm
 * list, and fresh running, cycle and swimming setting objects.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.BarHolder;
import com.yf.lib.bluetooth.model.BongResult;
import com.yf.lib.bluetooth.model.CycleSettingInfo;
import com.yf.lib.bluetooth.model.IntervalAlarm;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.RunningSettingInfo;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 系统配置
 * <p>
 * System Configuration
 */
public class CorosConfig implements TaskResult {
    /**
     * bong状态值
     */
    private BongResult bongState = BongResult.bongSuccess;
    /**
     * 系统设置版本号
     */
    private int systemSettingVersion = 1;
    /**
     * 表盘颜色
     */
    private int colorStyle;
    /**
     * ANCS屏蔽黑名单
     */
    private String ancsBlackList = "";
    /**
     * 设备mac地址
     */
    private byte[] macAddress;
    /**
     * 是否需要字体资源
     */
    private boolean needChineseCharFonts, needLatinFonts;
    /**
     * 是否需要图片资源
     */
    private boolean needImageSrc;
    /**
     * 是否需要EPO
     */
    private boolean needEpo;
    /**
     * 背光
     */
    private LightModeWithAuto backLight;
    /**
     * 手势亮屏
     */
    private boolean gestureLight;
    /**
     * 防止丢失提醒
     */
    private boolean antiLost;
    /**
     * 轨迹开关
     */
    private boolean trackEnable;
    /**
     * 天气推送
     */
    private boolean weatherEnable;
    /**
     * DND勿扰模式
     */
    private boolean antiDisturb;
    /**
     * 消息灯
     */
    private boolean messageLight;
    /**
     * 高亮模式
     */
    private boolean highLight;
    /**
     * 久坐提醒
     */
    private boolean sedentaryRemind;
    /**
     * 佩戴方式
     */
    private WearHand wearMode;
    /**
     * 自动心率检测
     */
    private boolean autoHeartRate;
    /**
     * 自动同步
     */
    private boolean autoSync;
    /**
     * 时间制
     */
    private int hour12;
    /**
     * 夜间时间段
     */
    private TimeRange nightTime = new TimeRange();
    /**
     * 静音模式时间段
     */
    private TimeRange silentTime = new TimeRange();
    /**
     * 久坐提醒配置
     */
    private TimeRange sedentaryTime = new TimeRange();
    /**
     * 闹钟数量
     */
    private int alarmCount;
    /**
     * 闹钟时间点
     */
    private List<IntervalAlarm> alarms = new ArrayList<>();
    /**
     * 闹钟铃声震动强度
     */
    private int alarmVibrationLevel, alarmVoiceLevel;
    /**
     * 按键铃声震动强度
     */
    private int keyVibrationLevel, keyVoiceLevel;
    /**
     * 运动铃声震动强度
     */
    private int sportVibrationLevel, sportVoiceLevel;
    /**
     * 消息强提醒铃声震动强度
     */
    private int messageVibrationLevel, messageVoiceLevel;
    /**
     * 久坐提醒铃声震动强度
     */
    private int sedentaryReminderVoiceLevel, sedentaryReminderVibrationLevel;
    /**
     * GPS星历参考时间戳
     */
    private long gpsEpoTimestamp;
    /**
     * GPS星历有效时长
     */
    private int gpsEpoDuration;

    /**
     * 设置bong状态值
     *
     * @param bongState bong状态值
     */
    public void setBongState(BongResult bongState) {
        // Replaces the default bongSuccess; passing null makes toString print bongState=null.
        this.bongState = bongState;
    }

    /**
     * 设置系统设置版本号
     *
     * @param systemSettingVersion 系统设置版本号
     */
    public void setSystemSettingVersion(int systemSettingVersion) {
        // Overrides the starting value 1; any int is stored without a range check.
        this.systemSettingVersion = systemSettingVersion;
    }
    /**
     * 设置表盘颜色
     *
     * @param colorStyle 表盘颜色
     */
    public void setColorStyle(int colorStyle) {
        // Stored as a raw int, and toString prints it as a number.
        this.colorStyle = colorStyle;
    }
    /**
     * 设置设备mac地址
     *
     * @param macAddress 设备mac地址
     */
    public void setMacAddress(byte[] macAddress) {
        // Keeps the caller's array reference, so later changes to that array show up here.
        // toString prints it with Arrays.toString, which gives null for a null array.
        this.macAddress = macAddress;
    }


    /**
     * 设置是否需要中文字体资源配置
     *
     * @param needChineseCharFonts 是否需要中文字体资源配置
     */
    public void setNeedChineseCharFonts(boolean needChineseCharFonts) {
        // The Chinese and Latin font flags are independent booleans declared on one line; each has
        // its own setter, and setting one leaves the other unchanged.
        this.needChineseCharFonts = needChineseCharFonts;
    }
    /**
     * 设置是否需要拉丁字体资源配置
     *
     * @param needLatinFonts 是否需要拉丁字体资源配置
     */
    public void setNeedLatinFonts(boolean needLatinFonts) {
        this.needLatinFonts = needLatinFonts;
    }
    /**
     * 设置是否需要图片资源配置
     *
     * @param needImageSrc 是否需要图片资源配置
     */
    public void setNeedImageSrc(boolean needImageSrc) {
        this.needImageSrc = needImageSrc;
    }
    /**
     * 设置是否需要EPO
     *
     * @param needEpo 是否需要EPO
     */
    public void setNeedEpo(boolean needEpo) {
        this.needEpo = needEpo;
    }
    /**
     * 手势亮屏
     *
     * @param gestureLight 手势亮屏
     */
    public void setGestureLight(boolean gestureLight) {
        this.gestureLight = gestureLight;
    }
    /**
     * 防止丢失提醒
     *
     * @param antiLost 防止丢失提醒
     */
    public void setAntiLost(boolean antiLost) {
        this.antiLost = antiLost;
    }
    /**
     * 轨迹开关
     *
     * @param trackEnable 轨迹开关
     */
    public void setTrackEnable(boolean trackEnable) {
        this.trackEnable = trackEnable;
    }
    /**
     * 设置天气推送
     *
     * @param weatherEnable 是否启用天气推送
     */
    public void setWeatherEnable(boolean weatherEnable) {
        this.weatherEnable = weatherEnable;
    }



    /**
     * 设置DND勿扰模式
     *
     * @param antiDisturb DND勿扰模式
     * @return 当前配置
     */
    public CorosConfig setAntiDisturb(boolean antiDisturb) {
        // With setHighLight and setSedentaryRemind, this is one of the setters in the class that
        // return this, so these three can be chained; the others return void.
        this.antiDisturb = antiDisturb;
        return this;
    }
    /**
     * 消息灯
     *
     * @param messageLight 消息灯
     */
    public void setMessageLight(boolean messageLight) {
        this.messageLight = messageLight;
    }
    /**
     * 高亮模式
     *
     * @param highLight 高亮模式
     * @return 当前配置
     */
    public CorosConfig setHighLight(boolean highLight) {
        this.highLight = highLight;
        return this;
    }
    /**
     * 久坐提醒
     *
     * @param sedentaryRemind 久坐提醒
     * @return 当前配置
     */
    public CorosConfig setSedentaryRemind(boolean sedentaryRemind) {
        this.sedentaryRemind = sedentaryRemind;
        return this;
    }
    /**
     * 设置佩戴方式
     *
     * @param wearMode 佩戴方式
     */
    public void setWearMode(WearHand wearMode) {
        this.wearMode = wearMode;
    }
    /**
     * 设置自动心率检测
     *
     * @param autoHeartRate 是否自动心率检测
     */
    public void setAutoHeartRate(boolean autoHeartRate) {
        this.autoHeartRate = autoHeartRate;
    }
    /**
     * 设置自动同步
     *
     * @param autoSync 自动同步
     */
    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }
    /**
     * 设置时间制
     *
     * @param hour12 时间制
     */
    public void setHour12(int hour12) {
        // Stored as an int, not a boolean, so any value is kept exactly as given and printed that
        // way by toString.
        this.hour12 = hour12;
    }
    /**
     * 设置夜间时间段
     *
     * @param nightTime 夜间时间段
     */
    public void setNightTime(TimeRange nightTime) {
        // Replaces the TimeRange created at construction. The silent and sedentary setters below
        // work the same way, and passing null to any of them leaves the field null, which toString
        // prints as null.
        this.nightTime = nightTime;
    }
    /**
     * 设置静音模式时间段
     *
     * @param silentTime 静音模式时间段
     */
    public void setSilentTime(TimeRange silentTime) {
        this.silentTime = silentTime;
    }
    /**
     * 设置久坐提醒配置
     *
     * @param sedentaryTime 久坐提醒配置
     */
    public void setSedentaryTime(TimeRange sedentaryTime) {
        this.sedentaryTime = sedentaryTime;
    }
    /**
     * 设置闹钟数量
     *
     * @param alarmCount 闹钟数量
     */
    public void setAlarmCount(int alarmCount) {
        // The count is stored on its own. It is not derived from the alarms list or checked
        // against it, so the two can differ.
        this.alarmCount = alarmCount;
    }
    /**
     * 设置闹钟震动强度
     *
     * @param alarmVibrationLevel 闹钟震动强度
     */
    public void setAlarmVibrationLevel(int alarmVibrationLevel) {
        // Alarm, key, sport and message each have a vibration setter and a voice setter, and any
        // int is stored without a range check.
        this.alarmVibrationLevel = alarmVibrationLevel;
    }

    /**
     * 设置闹钟铃声强度
     *
     * @param alarmVoiceLevel 闹钟铃声强度
     */
    public void setAlarmVoiceLevel(int alarmVoiceLevel) {
        this.alarmVoiceLevel = alarmVoiceLevel;

    }
    /**
     * 设置按键震动强度
     *
     * @param keyVibrationLevel 按键震动强度
     */
    public void setKeyVibrationLevel(int keyVibrationLevel) {
        this.keyVibrationLevel = keyVibrationLevel;
    }
    /**
     * 设置按键铃声强度
     *
     * @param keyVoiceLevel 按键铃声强度
     */
    public void setKeyVoiceLevel(int keyVoiceLevel) {
        this.keyVoiceLevel = keyVoiceLevel;
    }
    /**
     * 设置运动震动强度
     *
     * @param sportVibrationLevel 运动震动强度
     */
    public void setSportVibrationLevel(int sportVibrationLevel) {
        this.sportVibrationLevel = sportVibrationLevel;
    }
    /**
     * 设置运动铃声强度
     *
     * @param sportVoiceLevel 运动铃声强度
     */
    public void setSportVoiceLevel(int sportVoiceLevel) {
        this.sportVoiceLevel = sportVoiceLevel;
    }
    /**
     * 设置消息提醒震动强度
     *
     * @param messageVibrationLevel 消息提醒震动强度
     */
    public void setMessageVibrationLevel(int messageVibrationLevel) {
        this.messageVibrationLevel = messageVibrationLevel;
    }
    /**
     * 设置消息提醒铃声强度
     *
     * @param messageVoiceLevel 消息提醒铃声强度
     */
    public void setMessageVoiceLevel(int messageVoiceLevel) {
        this.messageVoiceLevel = messageVoiceLevel;
    }

    /**
     * ANCS屏蔽黑名单
     *
     * @param ancsBlackList ANCS屏蔽黑名单
     */
    public void setAncsBlackList(String ancsBlackList) {
        this.ancsBlackList = ancsBlackList;
    }

    /**
     * 背光
     *
     * @param backLight 背光
     */
    public void setBackLight(LightModeWithAuto backLight) {
        // backLight has no initializer, so it stays null until this is called and toString prints
        // backLight=null before then.
        this.backLight = backLight;
    }
    /**
     * 添加闹钟时间点
     *
     * @param alarm 闹钟时间点
     */
    public void addAlarm(IntervalAlarm alarm) {
        // Appends to the list created at construction; earlier alarms are never replaced, and the
        // list accepts duplicates as ArrayList does.
        this.alarms.add(alarm);
    }


    /**
     * 设置GPS星历参考时间戳
     *
     * @param gpsEpoTimestamp GPS星历参考时间戳
     */
    public void setGpsEpoTimestamp(long gpsEpoTimestamp) {
        // Stored as a long and printed as the raw number. setGpsEpoDuration stores its value
        // independently, and nothing checks that the two agree.
        this.gpsEpoTimestamp = gpsEpoTimestamp;
    }

    /**
     * 设置GPS星历有效时长
     *
     * @param gpsEpoDuration GPS星历有效时长
     */
    public void setGpsEpoDuration(int gpsEpoDuration) {
        this.gpsEpoDuration = gpsEpoDuration;
    }

    /**
     * 运动设置页面个数
     */
    private int settingCount = 0;

    /**
     * 运动模式设置信息
     */
    private RunningSettingInfo runningSettings = new RunningSettingInfo();
    /**
     * 骑行模式设置信息
     */
    private CycleSettingInfo cycleSettings = new CycleSettingInfo();
    /**
     * 游泳模式设置信息
     */
    private BarHolder swimmingSettings = new BarHolder();


    /**
     * Further values of the watch's init reply, as CorosWatchInitSystemTransaction reads them.
     */
    private byte platformType;
    /**
     * Unlike nightTime and the other earlier TimeRange fields, modelId and the three wrist ranges
     * below have no initializer and stay null until set.
     */
    private String modelId;
    private boolean timeFormat24h;
    private boolean metric;
    private boolean workoutGps;
    private boolean usCharMessage;
    private boolean followUserHand;
    private boolean pairedRf;
    private boolean pairedFoot;
    private boolean pairedPower;
    private boolean antHeartRate;
    private boolean ambiAlert;
    private boolean goalRemind;
    private int runSurgingAlert;
    /**
     * Three separate wrist ranges, each replaced only by its own setter; setting one leaves the
     * other two unchanged.
     */
    private TimeRange wristTimeRangeA;
    private TimeRange wristTimeRangeB;
    private TimeRange wristTimeRangeC;
    private long utcTime;
    private int timezone;

    /**
     * platformType is a byte, so a caller holding an int code must cast it, and a negative byte is
     * kept as given.
     */
    public void setPlatformType(byte platformType) {
        this.platformType = platformType;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setTimeFormat24h(boolean timeFormat24h) {
        this.timeFormat24h = timeFormat24h;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    public void setWorkoutGps(boolean workoutGps) {
        this.workoutGps = workoutGps;
    }

    public void setUsCharMessage(boolean usCharMessage) {
        this.usCharMessage = usCharMessage;
    }

    public void setFollowUserHand(boolean followUserHand) {
        this.followUserHand = followUserHand;
    }

    public void setPairedRf(boolean pairedRf) {
        this.pairedRf = pairedRf;
    }

    public void setPairedFoot(boolean pairedFoot) {
        this.pairedFoot = pairedFoot;
    }

    public void setPairedPower(boolean pairedPower) {
        this.pairedPower = pairedPower;
    }

    public void setAntHeartRate(boolean antHeartRate) {
        this.antHeartRate = antHeartRate;
    }

    public void setAmbiAlert(boolean ambiAlert) {
        this.ambiAlert = ambiAlert;
    }

    public void setGoalRemind(boolean goalRemind) {
        this.goalRemind = goalRemind;
    }

    /**
     * Stored as an int rather than a boolean, unlike the alert and remind flags next to it.
     */
    public void setRunSurgingAlert(int runSurgingAlert) {
        this.runSurgingAlert = runSurgingAlert;
    }

    public void setWristTimeRangeA(TimeRange wristTimeRangeA) {
        this.wristTimeRangeA = wristTimeRangeA;
    }

    public void setWristTimeRangeB(TimeRange wristTimeRangeB) {
        this.wristTimeRangeB = wristTimeRangeB;
    }

    public void setWristTimeRangeC(TimeRange wristTimeRangeC) {
        this.wristTimeRangeC = wristTimeRangeC;
    }

    /**
     * utcTime is a long and timezone an int. Both are stored as given, and neither setter converts
     * or adjusts the other value.
     */
    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    /**
     * Builds one string with the fields from bongState through swimmingSettings. settingCount and
     * the fields from platformType onward are not printed, so they do not appear in logs.
     * HelmetConfig overrides this, so its instances print only its own fields.
     */
    @Override
    public String toString() {
        // The alarms list prints through ArrayList.toString as [a, b], each element using its own
        // toString. ancsBlackList is wrapped in single quotes so that leading or trailing spaces
        // stay visible.
        return "YfBtResultConfigCoros{" +
                "bongState=" + bongState +
                ", systemSettingVersion=" + systemSettingVersion +
                ", colorStyle=" + colorStyle +
                ", ancsBlackList='" + ancsBlackList + '\'' +
                ", macAddress=" + Arrays.toString(macAddress) +
                ", needChineseCharFonts=" + needChineseCharFonts +
                ", needLatinFonts=" + needLatinFonts +
                ", needImageSrc=" + needImageSrc +
                ", needEpo=" + needEpo +
                ", backLight=" + backLight +
                ", gestureLight=" + gestureLight +
                ", antiLost=" + antiLost +
                ", trackEnable=" + trackEnable +
                ", weatherEnable=" + weatherEnable +
                ", antiDisturb=" + antiDisturb +
                ", messageLight=" + messageLight +
                ", highLight=" + highLight +
                ", sedentaryRemind=" + sedentaryRemind +
                ", wearMode=" + wearMode +
                ", autoHeartRate=" + autoHeartRate +
                ", autoSync=" + autoSync +
                ", hour12=" + hour12 +
                ", nightTime=" + nightTime +
                ", silentTime=" + silentTime +
                ", sedentaryTime=" + sedentaryTime +
                ", alarmCount=" + alarmCount +
                ", alarms=" + alarms +
                ", alarmVibrationLevel=" + alarmVibrationLevel +
                ", alarmVoiceLevel=" + alarmVoiceLevel +
                ", keyVibrationLevel=" + keyVibrationLevel +
                ", keyVoiceLevel=" + keyVoiceLevel +
                ", sportVibrationLevel=" + sportVibrationLevel +
                ", sportVoiceLevel=" + sportVoiceLevel +
                ", messageVibrationLevel=" + messageVibrationLevel +
                ", messageVoiceLevel=" + messageVoiceLevel +
                ", sedentaryReminderVoiceLevel=" + sedentaryReminderVoiceLevel +
                ", sedentaryReminderVibrationLevel=" + sedentaryReminderVibrationLevel +
                ", gpsEpoTimestamp=" + gpsEpoTimestamp +
                ", gpsEpoDuration=" + gpsEpoDuration +
                ", runningSettingInfoEntity=" + runningSettings +
                ", cycleSettingInfoEntity=" + cycleSettings +
                ", swimmingSettingInfoEntity=" + swimmingSettings +
                '}';
    }
}
