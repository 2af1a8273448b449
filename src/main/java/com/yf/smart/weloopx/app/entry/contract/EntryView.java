/*
 * Callbacks through which the start checks drive the main screen: each show method asks it to put
 * up one dialog or tip, and onDeviceState passes the device model, its connection state and
 * whether an upgrade is offered.
 */
package com.yf.smart.weloopx.app.entry.contract;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;

/**
 * The main screen as its start checks (MainEntryPresenter) see it.
 */
public interface EntryView {

    void showIncompleteUserInfo();

    void showServerMaintainDialog(String msg);

    void showSettingsIncorrectDialog();

    void showNotificationPermissionTip();

    void showNotificationInvalidTip();

    void showFirmwareUpgradeDialog();

    void showFirmwareNoticeDialog();

    void onDeviceState(DeviceModel2 deviceModel, ConnectionState state, boolean canUpgrade);

    void openWatchFace();

    void showInvalidWatchFace();

    void showDeviceDamaged();

    void showMagicMismatch();
}
