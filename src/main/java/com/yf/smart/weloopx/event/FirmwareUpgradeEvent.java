/*
 * Event carrying one boolean flag; the constructor always overwrites the false initializer, and
 * there is no setter.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class FirmwareUpgradeEvent extends BaseEvent {

    private boolean isCanUpgradeFirmware = false;

    public FirmwareUpgradeEvent(boolean isCanUpgradeFirmware) {
        this.isCanUpgradeFirmware = isCanUpgradeFirmware;
    }

    public boolean isCanUpgradeFirmware() {
        return isCanUpgradeFirmware;
    }
}
