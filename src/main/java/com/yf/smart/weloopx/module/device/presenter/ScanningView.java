/*
 * Callbacks from ScanningPresenter, plus shouldShowDevice, which filters found devices before
 * onDeviceFound.
 */
package com.yf.smart.weloopx.module.device.presenter;

import com.yf.lib.bluetooth.scanner.FoundDevice;

public interface ScanningView {
    /**
     * 扫描启动回调
     */
    void onScanStarted();

    /**
     * 扫描停止回调
     */
    void onScanStopped();

    /**
     * 扫描超时
     */
    void onScanTimeout();

    void onDeviceFound(FoundDevice device);

    boolean shouldShowDevice(FoundDevice device);
}
