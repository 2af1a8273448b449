/*
 * Lazily created singleton that, once startPeriodicSync runs, periodically re-sends a battery
 * notification, but only while the device is a WN08B08. A Timer thread fires the task, which hands
 * batteryTask to a Handler, so the BroadcastManager notification runs on the handler's thread.
 */
package com.yf.smart.weloopx.module.device.model;

import android.os.Handler;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;

import java.util.Timer;
import java.util.TimerTask;

public class SyncDeviceDataManager {
    private Timer timer;
    private String deviceKey = "";
    public static int syncCount = 0;
    /**
     * Bound to the Looper of the thread that first calls getInstance, which must therefore have
     * one.
     */
    private Handler handler = new Handler();
    private Runnable batteryTask = new Runnable() {
        @Override
        public void run() {
            if (DeviceUtils.isWN08B08Device()) {
                Logger.info("SyncDeviceDataUtil", " WN08B08 case battery 0x06 change");
                byte[] data = new byte[3];
                data[0] = 5;
                data[1] = 5;
                data[2] = 0;
                BroadcastManager.getInstance().notifyObservers("battery", new Object[]{data});
            }
        }
    };

    private SyncDeviceDataManager() {
        this.deviceKey = readDeviceKey();
    }

    private static class SingletonHolder {
        /**
         * Holder-class idiom: class initialisation builds the instance once, on the first
         * getInstance call, and the device key is read then and never refreshed.
         */
        private static final SyncDeviceDataManager INSTANCE = new SyncDeviceDataManager();
    }

    public static SyncDeviceDataManager getInstance() {
        return SyncDeviceDataManager.SingletonHolder.INSTANCE;
    }

    private String readDeviceKey() {
        String serialNumber = DeviceManager.getInstance().getSerialNumber();
        if (TextUtils.isEmpty(serialNumber)) {
            return "";
        }
        return serialNumber;
    }

    public void startPeriodicSync() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Removing first keeps at most one battery task pending if the handler thread
                // falls behind.
                handler.removeCallbacks(batteryTask);
                handler.post(batteryTask);
            }
        };
        // The period is 5 minutes when the KEY_SERVER_ALPHA preference is true and 60 minutes
        // otherwise; the first run also waits one full period.
        int delay = AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false) ? 5 * 60 * 1000 : 60 * 60 * 1000;
        timer = new Timer();
        timer.schedule(task, delay, delay);
    }
}
