// Stand-in for the watch (no device here): the settings the stand-in watch keeps. Commands the app
// sends change them, and the configuration the watch reports on connect is built from them.
package standin.watch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class WatchSettings {

    /** Alarm slots the watch holds; 3 are reported first, the other 7 after the fixed part. */
    public static final int ALARM_SLOTS = 10;

    int messageFilter = 0xFFFFFFFF;
    int languageId;
    final byte[] reminderPair = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    /** Each alarm: hour with bit 7 set when it is off, minute, weekday bits; all zero is empty. */
    final byte[][] alarms = new byte[ALARM_SLOTS][3];
    /** Do-not-disturb start hour, start minute, end hour, end minute; 0xFF or all zero is off. */
    final byte[] antiDisturb = new byte[4];
    final byte[] mac = new byte[6];

    /** 0 night, 1 on, 2 off, 3 automatic. */
    int backLight = 2;
    int remindLight = 2;
    boolean gestureLight;
    boolean antiLost;
    boolean trackEnabled = true;
    boolean weatherEnabled = true;

    boolean wristDetect;
    boolean messageLight;
    boolean highLight;
    boolean sedentaryRemind;
    boolean rightHand;
    boolean needToRestoreRecords;
    boolean autoHeartRate;
    boolean autoSync;

    boolean autoLockScreen;
    boolean startEngine;
    boolean findCar;
    boolean findBand;
    boolean vibrate = true;
    int wearHandCode;
    int colorScheme;

    /** Start hour, start minute, end hour, end minute of the sedentary reminder. */
    final byte[] sedentaryTime = {9, 0, 18, 0};
    int sedentaryThreshold = 60;
    int sedentaryInterval = 60;
    int stepThreshold = 50;
    int durationThreshold = 30;

    /** What the phone told the watch when it set the watch up. */
    int phoneType = -1;
    int heightInCm;
    int weightInKg;
    int ageInYear;
    int goalStep;
    int sex;
    int lengthUnit;
    long timestamp;

    int firmwareNumber = 105;
    int hardwareNumber = 1;
    String shortName = "NEO3";
    int versionMinor = 5;
    int versionMajor = 1;
    /** The last byte of the configuration: which do-not-disturb commands the watch takes (1 or 0). */
    int deviceKind = 1;

    public synchronized boolean isGestureLight() {
        return gestureLight;
    }

    public synchronized boolean isMessageLight() {
        return messageLight;
    }

    public synchronized boolean isAntiLost() {
        return antiLost;
    }

    public synchronized boolean isHighLight() {
        return highLight;
    }

    public synchronized boolean isSedentaryRemind() {
        return sedentaryRemind;
    }

    public synchronized boolean isRightHand() {
        return rightHand;
    }

    public synchronized boolean isAutoHeartRate() {
        return autoHeartRate;
    }

    public synchronized boolean isAutoSync() {
        return autoSync;
    }

    public synchronized boolean isAutoLockScreen() {
        return autoLockScreen;
    }

    public synchronized boolean isVibrate() {
        return vibrate;
    }

    public synchronized boolean isTrackEnabled() {
        return trackEnabled;
    }

    public synchronized boolean isWeatherEnabled() {
        return weatherEnabled;
    }

    public synchronized int getBackLight() {
        return backLight;
    }

    public synchronized int getLanguageId() {
        return languageId;
    }

    public synchronized int getLengthUnit() {
        return lengthUnit;
    }

    public synchronized int getGoalStep() {
        return goalStep;
    }

    /** A copy of the alarm in the slot: hour (bit 7 set when off), minute, weekday bits. */
    public synchronized byte[] getAlarm(int slot) {
        return alarms[slot].clone();
    }

    public synchronized byte[] getAntiDisturb() {
        return antiDisturb.clone();
    }

    public synchronized byte[] getSedentaryTime() {
        return sedentaryTime.clone();
    }

    public synchronized int[] getSedentaryThresholds() {
        return new int[]{sedentaryThreshold, sedentaryInterval, stepThreshold, durationThreshold};
    }

    public synchronized int getDeviceKind() {
        return deviceKind;
    }

    public synchronized void setDeviceKind(int deviceKind) {
        this.deviceKind = deviceKind;
    }

    public synchronized void setAlarm(int slot, int hour, int minute, int weekBits, boolean on) {
        alarms[slot][0] = (byte) ((hour & 0x7F) | (on ? 0 : 0x80));
        alarms[slot][1] = (byte) minute;
        alarms[slot][2] = (byte) weekBits;
    }

    public synchronized void setAntiDisturb(int startHour, int startMinute, int endHour, int endMinute) {
        antiDisturb[0] = (byte) startHour;
        antiDisturb[1] = (byte) startMinute;
        antiDisturb[2] = (byte) endHour;
        antiDisturb[3] = (byte) endMinute;
    }

    public synchronized void setGestureLight(boolean on) {
        gestureLight = on;
    }

    public synchronized void setAutoSync(boolean on) {
        autoSync = on;
    }

    public synchronized void setNeedToRestoreRecords(boolean needed) {
        needToRestoreRecords = needed;
    }

    void setMac(String address) {
        String[] parts = address.split(":");
        for (int i = 0; i < mac.length && i < parts.length; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    /** Back to what a watch fresh from the factory holds (the reset command). */
    synchronized void reset() {
        for (byte[] alarm : alarms) {
            Arrays.fill(alarm, (byte) 0);
        }
        Arrays.fill(antiDisturb, (byte) 0);
        backLight = 2;
        gestureLight = false;
        antiLost = false;
        messageLight = false;
        highLight = false;
        sedentaryRemind = false;
        autoHeartRate = false;
        autoSync = false;
        autoLockScreen = false;
        startEngine = false;
        findCar = false;
        findBand = false;
    }

    /**
     * The set-up command (0x70): phone type, time, time zone, height, weight, age, step goal, goal
     * reminder, track and weather switches, colour scheme, sex, leap second, length unit, quarter
     * hour zone and language.
     */
    synchronized void applySetup(byte[] p) {
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 20) {
            return;
        }
        phoneType = b.get();
        timestamp = b.getInt() & 0xFFFFFFFFL;
        b.get();
        heightInCm = b.get() & 0xFF;
        weightInKg = b.get() & 0xFF;
        ageInYear = b.get() & 0xFF;
        goalStep = b.getShort() & 0xFFFF;
        reminderPair[0] = b.get();
        reminderPair[1] = b.get();
        trackEnabled = b.get() != 0;
        weatherEnabled = b.get() != 0;
        b.get();
        sex = b.get();
        b.get();
        lengthUnit = b.get();
        b.get();
        languageId = b.get();
    }

    /**
     * The configuration the watch answers the set-up command with: message filter, language,
     * reminders, three alarms, do-not-disturb, address, display, function and vehicle flags, a
     * spare byte, the sedentary thresholds, seven more alarms, firmware number, hardware number,
     * the short name with its version, and the device kind last.
     */
    synchronized byte[] buildConfiguration() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer head = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(messageFilter);
        head.put((byte) languageId);
        out.write(head.array(), 0, 5);
        out.write(reminderPair, 0, 4);
        for (int i = 0; i < 3; i++) {
            out.write(alarms[i], 0, 3);
        }
        out.write(antiDisturb, 0, 4);
        out.write(mac, 0, 6);
        out.write((backLight & 3) | (remindLight & 3) << 2 | bit(gestureLight, 4) | bit(antiLost, 5)
                | bit(trackEnabled, 6) | bit(weatherEnabled, 7));
        out.write(bit(wristDetect, 0) | bit(messageLight, 1) | bit(highLight, 2) | bit(sedentaryRemind, 3)
                | bit(rightHand, 4) | bit(needToRestoreRecords, 5) | bit(autoHeartRate, 6) | bit(autoSync, 7));
        out.write(bit(autoLockScreen, 0) | bit(startEngine, 1) | bit(findCar, 2));
        out.write(0);
        out.write(sedentaryThreshold);
        out.write(sedentaryInterval);
        out.write(stepThreshold);
        out.write(durationThreshold);
        for (int i = 3; i < ALARM_SLOTS; i++) {
            out.write(alarms[i], 0, 3);
        }
        ByteBuffer tail = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        tail.putInt(firmwareNumber);
        tail.putInt((hardwareNumber & 0xFF) << 24 | (firmwareNumber & 0xFFFFFF));
        out.write(tail.array(), 0, 8);
        byte[] name = Arrays.copyOf(shortName.getBytes(), 4);
        out.write(name, 0, 4);
        out.write(versionMinor);
        out.write(versionMajor);
        out.write(deviceKind);
        return out.toByteArray();
    }

    private static int bit(boolean on, int position) {
        return on ? 1 << position : 0;
    }
}
