/*
 * Returns timeout values chosen by DeviceModel checks tested in order, with the first match
 * winning: the default is 120, 45, 5 or else 31, and the short one 120 or else 60.
 */
package com.yf.lib.bluetooth.protocol2;

import com.yf.lib.bluetooth.device.DeviceModel;

public class SyncTimeouts {
    public static int getDefaultTimeout() {
        if (DeviceModel.isLeX620()) {
            return 120;
        } else if (DeviceModel.isSlowDevice()) {
            return 45;
        } else if (DeviceModel.isL50u()) {
            return 5;
        } else {
            return 31;
        }
    }

    public static int getShortTimeout() {
        if (DeviceModel.isLeX620()) {
            return 120;
        } else {
            return 60;
        }
    }
}
