/*
 * Drives a scan screen: a DeviceScanner listener forwards found devices to the view, and a
 * 24-second timeout ends a scan in which no accepted device arrives. Call setView first, since the
 * scan paths dereference viewRef. Call registerScanCallback before startScanning so the timeout
 * gets scheduled, because registerScanCallback creates the Handler. The view is held weakly, so
 * callbacks stop once it has been collected.
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.scanner.DeviceScanner;
import com.yf.lib.bluetooth.scanner.FoundDevice;
import com.yf.lib.bluetooth.scanner.ScanListener;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.lang.ref.WeakReference;

/**
 * 扫描界面的Presenter
 *
 */
public class ScanningPresenter extends NetworkHelper {

    private WeakReference<ScanningView> viewRef;
    private Handler handler;
    //是否发现设备
    private boolean deviceFound;

    private final ScanListener scanCallback = new ScanListener() {
        @Override
        public void onDeviceFound(FoundDevice device) {
            ScanningView view = viewRef.get();
            // Devices the view filters out neither reach it nor cancel the timeout.
            if (view == null || !view.shouldShowDevice(device)) {
                return;
            }

            if (!deviceFound) {
                // 首次发现设备，取消超时
                deviceFound = true;
                handler.removeCallbacks(timeoutTask);
            }

            view.onDeviceFound(device);
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stops first, so the view sees onScanStopped before onScanTimeout.
            stopScanning();
            ScanningView view = viewRef.get();
            if (null != view) {
                view.onScanTimeout();
            }
        }
    };

    public void setView(ScanningView view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * 注册扫描回调
     */
    public void registerScanCallback() {
        if (handler == null) {
            // Created on the calling thread, so timeoutTask later runs on that thread's Looper.
            handler = new Handler();
        }
        DeviceScanner.getInstance().addListener(scanCallback);
    }

    public void unregisterScanCallback() {
        DeviceScanner.getInstance().removeListener(scanCallback);
        // Also stops the scan and cancels any pending timeout.
        stopScanning();
    }

    /**
     * 开始扫描
     */
    public void startScanning(@NonNull Context context) {
        ScanningView view = viewRef.get();
        if (view == null) {
            Logger.debug("ScanningPresenter", "startScanning, scanningView is null");
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            // Removing, then re-posting, restarts the 24-second window when a scan is started
            // again.
            handler.postDelayed(timeoutTask, 24 * 1000L);
        }
        deviceFound = false;
        DeviceScanner.getInstance().startScan(context);
        view.onScanStarted();
    }

    public void stopScanning() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // Called whether or not a scan is running; the view is told it stopped in either case.
        DeviceScanner.getInstance().forceStop();
        ScanningView view = viewRef.get();
        if (null != view) {
            view.onScanStopped();
        }
    }

    public boolean isConnectedTo(FoundDevice device) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        String address = device.getAddress();
        // Connected only if the link is up and the device address equals DeviceManager's.
        return deviceManager.getState().isConnected() && address.equals(deviceManager.getDeviceAddress());
    }

    public void disconnectDevice() {
        DeviceManager.getInstance().unbind();
    }
}
