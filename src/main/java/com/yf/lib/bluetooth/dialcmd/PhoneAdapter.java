/*
 * Returns fixed timing values chosen by DeviceModel's static checks on the handset the code runs
 * on.
 */
package com.yf.lib.bluetooth.dialcmd;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.device.DeviceModel2;

/**
 * Per-handset tuning for connection interval and packet interval. The model argument is unused; checks
 * go through DeviceModel's static probes.
 */
public class PhoneAdapter {

    private static String TAG = "PhoneAdapter";

    /**
     * The first matching check wins, and the value is then raised to at least minInterval.
     * Example: a model matching only isSamsungN910CIgnoreCase picks 5, which the floor of 15 lifts
     * to 15, while an unmatched model gets 5 and keeps it.
     */
    public static int getConnectInterval(DeviceModel2 model) {
        int mIntervalTime = 10;
        int minInterval = 5;
        if (DeviceModel.isLeX620()) {
            mIntervalTime = 240;
        } else if (DeviceModel.isOppoR7sm()) {
            mIntervalTime = 35;
        } else if (DeviceModel.isMiMax()) {
            mIntervalTime = 15;
        } else if (DeviceModel.isSm705() || DeviceModel.isYq601()) {
            mIntervalTime = 10;
        } else if (DeviceModel.isSamsungN910C()) {
            mIntervalTime = 15;
        } else if (DeviceModel.isSamsungN910CIgnoreCase()) {
            mIntervalTime = 5;
            minInterval = 15;
        } else {
            mIntervalTime = 5;
        }
        mIntervalTime = Math.max(minInterval, mIntervalTime);
        return mIntervalTime;
    }

    public static int getPacketInterval(DeviceModel2 model) {
        int value = 60;
        // Non-short-circuit |, so both probes always run. A match on either gives 240, otherwise
        // 60.
        if (DeviceModel.isLeX620()|DeviceModel.isOppoR9tm()){
            value = 240;
        }
        return value;
    }

}
