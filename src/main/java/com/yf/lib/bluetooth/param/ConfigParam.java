/*
 * Gathers the user profile and device settings that make up one configuration: body measures,
 * daily goals, feature switches, a reminder time, a color, a time range, sex, the unit system, the
 * language, an IMEI and heart-rate values. Defaults come from the field initializers, and many
 * values change through setters. getImeiBytes turns the IMEI into a fixed 16-byte block. toString
 * prints all fields except extraByte.
 */
package com.yf.lib.bluetooth.param;

import android.text.TextUtils;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.ColorScheme;
import com.yf.lib.bluetooth.model.LengthUnitSystem;
import com.yf.lib.bluetooth.model.PhonePlatform;

import java.util.Arrays;

/**
 * 设备配置
 */
public class ConfigParam implements Device {
    /**
     * 手机平台
     */
    private final PhonePlatform phoneType = PhonePlatform.android;
    /**
     * 身高单位CM
     */
    private int heightInCm;
    /**
     * 体重_单位KG
     */
    private int weightInKg;
    /**
     * 目标步数
     */
    private int goalStep;
    /**
     * 目标时间
     */
    private int goalTimeInSecond;
    /**
     * 目标卡路里
     */
    private int goalKCal;
    /**
     * 用户年龄
     */
    private int ageInYear;
    /**
     * 追踪开关
     */
    private boolean trackEnable;
    /**
     * 天气开关
     */
    private boolean weatherEnable;
    /**
     * 提醒小时
     */
    private byte goalRemindHour;
    /**
     * 提醒分钟
     */
    private byte goalRemindMinute;
    /**
     * 设备颜色
     */
    private ColorScheme deviceColor = ColorScheme.defaultColor;
    /**
     * 时间范围
     */
    private TimeRangeParam timeRange = new TimeRangeParam();
    /**
     * 性别
     */
    private byte sex;
    /**
     * 闰秒
     */
    private byte leapSecond;
    /**
     * 公英制
     */
    private LengthUnitSystem lengthUnitSystem = LengthUnitSystem.metricSystem;
    /**
     * 默认系统语言
     */
    private byte language = 0;

    /**
     * Read only by getImeiBytes and toString, and getImeiBytes may shorten it in place.
     */
    private String imei;

    private byte ledSetting;

    private byte ledBrightness;

    private byte extraByte;

    /**
     * Four heart-rate slots that start at zero; getHeartRates returns this array itself, so
     * callers write values into it directly.
     */
    private int[] heartRates = new int[4];

    public byte getExtraByte() {
        return extraByte;
    }

    public void setExtraByte(byte extraByte) {
        this.extraByte = extraByte;
    }

    public PhonePlatform getPhoneType() {
        return phoneType;
    }

    public void setHeightInCm(int heightInCm) {
        this.heightInCm = heightInCm;
    }

    public int getHeightInCm() {
        return heightInCm;
    }

    public void setWeightInKg(int weightInKg) {
        this.weightInKg = weightInKg;
    }

    public int getWeightInKg() {
        return weightInKg;
    }

    public void setGoalStep(int goalStep) {
        this.goalStep = goalStep;
    }

    public int getGoalStep() {
        return goalStep;
    }

    public int getGoalKCal() {
        return goalKCal;
    }

    public int getGoalTimeInSecond() {
        return goalTimeInSecond;
    }

    public LengthUnitSystem getLengthUnitSystem() {
        return lengthUnitSystem;
    }

    /**
     * 开启追踪
     *
     * @param trackEnable
     */
    public void setTrackEnable(boolean trackEnable) {
        this.trackEnable = trackEnable;
    }

    public boolean isTrackEnable() {
        return trackEnable;
    }

    public void setWeatherEnable(boolean weatherEnable) {
        this.weatherEnable = weatherEnable;
    }

    public boolean isWeatherEnable() {
        return weatherEnable;
    }

    /**
     * The reminder hour and minute are bytes, so only -128 to 127 fits and callers must narrow any
     * int themselves.
     */
    public void setGoalRemindHour(byte goalRemindHour) {
        this.goalRemindHour = goalRemindHour;
    }

    public byte getGoalRemindHour() {
        return goalRemindHour;
    }

    public void setGoalRemindMinute(byte goalRemindMinute) {
        this.goalRemindMinute = goalRemindMinute;
    }

    public byte getGoalRemindMinute() {
        return goalRemindMinute;
    }

    public void setAgeInYear(int ageInYear) {
        this.ageInYear = ageInYear;
    }

    public int getAgeInYear() {
        return ageInYear;
    }

    public void setDeviceColor(ColorScheme deviceColor) {
        this.deviceColor = deviceColor;
    }

    public ColorScheme getDeviceColor() {
        return deviceColor;
    }

    public void setLeapSecond(byte leapSecond) {
        this.leapSecond = leapSecond;
    }

    public byte getLeapSecond() {
        return leapSecond;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public byte getSex() {
        return sex;
    }

    public void setLanguage(byte language) {
        this.language = language;
    }

    public byte getLanguage() {
        return language;
    }

    /**
     * Replaces the TimeRangeParam that every instance starts with.
     */
    public void setTimeRange(TimeRangeParam timeRange) {
        this.timeRange = timeRange;
    }

    public void setLengthUnitSystem(LengthUnitSystem lengthUnitSystem) {
        this.lengthUnitSystem = lengthUnitSystem;
    }

    /**
     * imei 转为16字节数组，不足补0
     *
     * @return
     */
    public byte[] getImeiBytes() {
        // The result is always 16 bytes: the IMEI's bytes come first and the rest stay zero, and a
        // null or empty IMEI gives sixteen zero bytes.
        byte[] bytes = new byte[16];
        if (!TextUtils.isEmpty(this.imei)) {
            // An IMEI longer than 16 characters is cut to its first 15 and written back to the
            // field, so later calls and toString see the shorter value. A 17-character IMEI
            // therefore leaves only the last byte zero, while exactly 16 characters are kept
            // whole.
            if (this.imei.length() > 16)
                this.imei = this.imei.substring(0, 15);
            // String.getBytes uses the platform default charset, so the copied length is a byte
            // count, not a character count.
            byte[] imeis = this.imei.getBytes();
            System.arraycopy(imeis, 0, bytes, 0, imeis.length);
        }
        return bytes;
    }

    public int[] getHeartRates() {
        return heartRates;
    }

    @Override
    public String toString() {
        // heartRates goes through Arrays.toString, so the four values are printed instead of the
        // array's identity.
        return "YfBtParamConfig{" +
                "phoneType=" + this.phoneType +
                ", heightInCm=" + this.heightInCm +
                ", weightInKg=" + this.weightInKg +
                ", goalStep=" + this.goalStep +
                ", goalTimeInSecond=" + this.goalTimeInSecond +
                ", goalKCal=" + this.goalKCal +
                ", ageInYear=" + this.ageInYear +
                ", isTrackEnable=" + this.trackEnable +
                ", isWeatherEnable=" + this.weatherEnable +
                ", goalRemindTimeHour=" + this.goalRemindHour +
                ", goalRemindTimeMinute=" + this.goalRemindMinute +
                ", deviceColor=" + this.deviceColor +
                ", timeRange=" + this.timeRange +
                ", sex=" + this.sex +
                ", leapSecond=" + this.leapSecond +
                ", lengthUnitSystemType=" + this.lengthUnitSystem +
                ", language=" + this.language +
                ", imei='" + this.imei + '\'' +
                ", ledSetting=" + this.ledSetting +
                ", ledBrightness=" + this.ledBrightness +
                ", heartRates=" + Arrays.toString(this.heartRates) +
                '}';
    }
}
