/*
 * Holds a band's configuration as a task result: display, reminder and detection switches, wear
 * hand, time windows, alarms, body and goal values, platform, language, and firmware, hardware and
 * device identifiers. Most setters store the value and return this so calls chain, while some
 * return void. The anti-disturb setters are linked: setAntiDisturbTime falls back to
 * setAntiDisturbWindow on an invalid range, and setAntiDisturbWindow sets the antiDisturb flag
 * from the validity of the window it builds. Alarms live in two places, a fixed two-entry slot
 * array and a growing list, which different methods fill and nothing keeps in step.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.model.HexValue;
import com.yf.lib.bluetooth.model.LightMode;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.PhonePlatform;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.TimeValidator;
import com.yf.lib.bluetooth.model.WearHand;

import java.util.ArrayList;
import java.util.List;

public class BandConfig implements TaskResult {

    private boolean messageLight;
    private boolean highLight;
    private boolean gestureLight;
    private boolean activated;
    private boolean enhancedVibrate;
    private boolean sedentaryRemind;
    private boolean antiDisturb;
    private boolean wristDetect;
    private boolean antiLost;
    private boolean autoHeartRate;
    private boolean verticalDisplay;
    private WearHand wearMode;
    /**
     * highLightTime and sedentaryTime start null and change only through their setters, which
     * store any value, null included.
     */
    private TimeRange highLightTime;
    private SedentaryConfig sedentaryTime;
    /**
     * Stays -1 until setFirmwareVersionNumber is called, so -1 means no version has been set yet.
     */
    private int firmwareVersionNumber = -1;  //初始化 设置为-1
    /**
     * Starts as off, so getBackLight returns off rather than null before setBackLight is called.
     */
    private LightModeWithAuto backLight = LightModeWithAuto.off;// 背光默认关

    private LightMode remindMode = LightMode.off;

    private HexValue messageFilter;
    /**
     * Stays null until setAntiDisturbTime or setAntiDisturbWindow runs, so getAntiDisturbTime can
     * return null.
     */
    private TimeRange antiDisturbTime;
    /**
     * Fixed at two entries and written only by setAlarmSlot; entries stay null until set.
     */
    private final Alarm[] alarmSlots = new Alarm[2];
    /**
     * Grows through addAlarm and is what getAlarms and toString expose; it does not change with
     * alarmSlots.
     */
    private final List<Alarm> alarms = new ArrayList<>();
    private int heightInCm;
    private int weightInGram;
    private int goalStep;
    private int languageId;
    private PhonePlatform phoneType;
    private byte[] rawData;
    private int deviceType = 0;

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    private boolean autoSync;
    private boolean needToRestoreRec;

    public BandConfig() {

    }

    public boolean isNeedToRestoreRec() {
        return needToRestoreRec;
    }

    public void setNeedToRestoreRec(boolean needToRestoreRec) {
        this.needToRestoreRec = needToRestoreRec;
    }

    private boolean autoLockScreen;
    private boolean startEngine;
    private boolean findCar;

    private String deviceModel;

    private String deviceName;
    private int firmwareVersion;
    private int hardwareVersion;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append(" autoHeartRate : ").append(autoHeartRate);
        sb.append(", messageLight:").append(messageLight);
        sb.append(", highLight:").append(highLight);
        sb.append(", gestureLight:").append(gestureLight);
        sb.append(", activated:").append(activated);
        sb.append(", enhancedVibrate:").append(enhancedVibrate);
        sb.append(", sedentaryRemind:").append(sedentaryRemind);
        sb.append(", antiDisturb:").append(antiDisturb);
        sb.append(", needToRestoreRec:").append(needToRestoreRec);
        sb.append(", antiLost:").append(antiLost);
        sb.append(", verticalDisplay:").append(verticalDisplay);
        sb.append(", wearMode:").append(wearMode);
        sb.append(", highLightTime:").append(highLightTime);
        sb.append(", sedentaryTime:").append(sedentaryTime);
        sb.append(", backLight:").append(backLight);
        sb.append(", messageFilter:").append(messageFilter);
        sb.append(", antiDisturbTime:").append(antiDisturbTime);
        sb.append(", languageId:").append(languageId);
        sb.append(", phoneType:").append(phoneType);
        sb.append(", heightInCm:").append(heightInCm);
        sb.append(", weightInGram:").append(weightInGram);
        sb.append(", goalStep:").append(goalStep);
        sb.append(", autoSync:").append(autoSync);
        sb.append(", alarms: {");
        // Every alarm, the last one included, is followed by a comma, so two alarms print as
        // {a,b,} and an empty list as {}.
        for (Alarm alarm : alarms) {
            sb.append(alarm);
            sb.append(",");
        }
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    public boolean isMessageLight() {
        return messageLight;
    }

    public BandConfig setMessageLight(boolean messageLight) {
        this.messageLight = messageLight;
        return this;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public BandConfig setHighLight(boolean highLight) {
        this.highLight = highLight;
        return this;
    }

    public boolean isGestureLight() {
        return gestureLight;
    }

    public BandConfig setGestureLight(boolean gestureLight) {
        this.gestureLight = gestureLight;
        return this;
    }

    /**
     * 增强震动开关
     *
     * @return 是否开启增强震动
     */
    public boolean isEnhancedVibrate() {
        // The activated field is never read or written by the methods shown.
        return enhancedVibrate;
    }

    public BandConfig setEnhancedVibrate(boolean enhancedVibrate) {
        this.enhancedVibrate = enhancedVibrate;
        return this;
    }

    public boolean isSedentaryRemind() {
        return sedentaryRemind;
    }

    public BandConfig setSedentaryRemind(boolean sedentaryRemind) {
        this.sedentaryRemind = sedentaryRemind;
        return this;
    }

    public boolean isAntiDisturb() {
        return antiDisturb;
    }

    public BandConfig setAntiDisturb(boolean antiDisturb) {
        this.antiDisturb = antiDisturb;
        return this;
    }

    public boolean isWristDetect() {
        return wristDetect;
    }

    public void setWristDetect(boolean wristDetect) {
        this.wristDetect = wristDetect;
    }

    public boolean isAutoHeartRate() {
        return autoHeartRate;
    }

    public BandConfig setAutoHeartRate(boolean autoHeartRate) {
        this.autoHeartRate = autoHeartRate;
        return this;
    }

    public LightModeWithAuto getBackLight() {
        return backLight;
    }

    public BandConfig setBackLight(LightModeWithAuto backLight) {
        this.backLight = backLight;
        return this;
    }

    public BandConfig setMessageFilter(HexValue messageFilter) {
        this.messageFilter = messageFilter;
        return this;
    }

    /**
     * The slot wraps modulo 2: slots 0 and 2 write index 0, and slot 3 writes index 1. A negative
     * slot leaves a negative remainder, which the array rejects with an exception.
     */
    public BandConfig setAlarmSlot(int slot, Alarm alarm) {
        alarmSlots[slot % alarmSlots.length] = alarm;
        return this;
    }

    public BandConfig addAlarm(Alarm alarm) {
        this.alarms.add(alarm);
        return this;
    }

    /**
     * Replaces an entry that addAlarm added earlier. slot must be below alarms.size(), or List.set
     * throws IndexOutOfBoundsException; unlike setAlarmSlot, the slot does not wrap.
     */
    public BandConfig setAlarm(int slot, Alarm alarm) {
        this.alarms.set(slot, alarm);
        return this;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this config and
     * what toString prints.
     */
    public List<Alarm> getAlarms() {
        return alarms;
    }

    public TimeRange getAntiDisturbTime() {
        return antiDisturbTime;
    }

    /**
     * Stores the given range first, then checks it; a null argument throws on isValid. A valid
     * range is kept as given and leaves antiDisturb unchanged.
     */
    public BandConfig setAntiDisturbTime(TimeRange antiDisturbTime) {
        this.antiDisturbTime = antiDisturbTime;
        if (!antiDisturbTime.isValid()) {
            // An invalid range is replaced by a 23:00 to 07:00 window. setAntiDisturbWindow sets
            // antiDisturb from that window's validity, so setAntiDisturb(false) must come after it
            // to leave the feature off; with the calls swapped, the flag could end up on.
            setAntiDisturbWindow(23, 0, 7, 0);
            setAntiDisturb(false);
        }
        return this;
    }

    /**
     * Builds a new TimeRange, so a range passed earlier to setAntiDisturbTime is not modified. It
     * returns what setAntiDisturb returns, which is this.
     */
    public BandConfig setAntiDisturbWindow(int startHour, int startMinute, int endHour, int endMinute) {
        // Each part that TimeValidator rejects becomes 0 on its own: (25, 30, 7, 0) gives 0:30 to
        // 7:00, and (22, 75, 6, 15) gives 22:00 to 6:15.
        int day1 = TimeValidator.isValidHour(startHour) ? startHour : 0;
        int day2 = TimeValidator.isValidMinute(startMinute) ? startMinute : 0;
        int day3 = TimeValidator.isValidHour(endHour) ? endHour : 0;
        int day4 = TimeValidator.isValidMinute(endMinute) ? endMinute : 0;
        TimeRange time = new TimeRange();
        time.setStartHour(day1);
        time.setStartMinute(day2);
        time.setEndHour(day3);
        time.setEndMinute(day4);
        antiDisturbTime = time;
        // The flag follows the window after the zero replacements: an invalid window turns
        // antiDisturb off and a valid one turns it on, overwriting any earlier value.
        return setAntiDisturb(time.isValid());
    }

    public int getLanguageId() {
        return languageId;
    }

    public BandConfig setLanguageId(int languageId) {
        this.languageId = languageId;
        return this;
    }

    public BandConfig setPhoneType(PhonePlatform phoneType) {
        this.phoneType = phoneType;
        return this;
    }

    public boolean isAntiLost() {
        return antiLost;
    }

    public BandConfig setAntiLost(boolean antiLost) {
        this.antiLost = antiLost;
        return this;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array are seen here.
     */
    public BandConfig setRawData(byte[] rawData) {
         this.rawData = rawData;
        return this;
    }

    public boolean isVerticalDisplay() {
        return verticalDisplay;
    }

    public BandConfig setVerticalDisplay(boolean verticalDisplay) {
        this.verticalDisplay = verticalDisplay;
        return this;
    }

    public WearHand getWearMode() {
        return wearMode;
    }

    public BandConfig setWearMode(WearHand wearMode) {
        this.wearMode = wearMode;
        return this;
    }

    public SedentaryConfig getSedentaryTime() {
        return sedentaryTime;
    }

    public BandConfig setSedentaryTime(SedentaryConfig sedentaryTime) {
        this.sedentaryTime = sedentaryTime;
        return this;
    }

    public TimeRange getHighLightTime() {
        return highLightTime;
    }

    public BandConfig setHighLightTime(TimeRange highLightTime) {
        this.highLightTime = highLightTime;
        return this;
    }

    /**
     * Like setWristDetect, returns void, so it cannot be part of a chain of setters.
     */
    public void setRemindMode(LightMode remindMode) {
        this.remindMode = remindMode;
    }

    private boolean trackEnable;
    private boolean weatherEnable;

    public void setTrackEnable(boolean isTrackEnable) {
        trackEnable = isTrackEnable;
    }

    public void setWeatherEnable(boolean isWeatherEnable) {
        weatherEnable = isWeatherEnable;
    }

    public void setFirmwareVersion(int version) {
        firmwareVersion = version;
    }

    /**
     * Separate from firmwareVersion, which setFirmwareVersion sets; each value has its own field
     * and neither setter updates the other.
     */
    public void setFirmwareVersionNumber(int versionNumber) {
        firmwareVersionNumber = versionNumber;
    }

    public int getFirmwareVersionNumber() {
        return firmwareVersionNumber;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The device type that InitSystemTransaction stores: 1 for WELOOPNOW3, otherwise 0.
     */
    public int getDeviceType() {
        return deviceType;
    }

    public boolean isAutoLockScreen() {
        return autoLockScreen;
    }

    public void setAutoLockScreen(boolean autoLockScreen) {
        this.autoLockScreen = autoLockScreen;
    }

    public boolean isStartEngine() {
        return startEngine;
    }

    public void setStartEngine(boolean startEngine) {
        this.startEngine = startEngine;
    }

    public boolean isFindCar() {
        return findCar;
    }

    public void setFindCar(boolean findCar) {
        this.findCar = findCar;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Declared after its accessors. As an int field it starts at 0, which getTimeFormat returns
     * until setTimeFormat runs.
     */
    private int timeFormat;


}
