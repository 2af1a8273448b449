/*
 * Wraps a single DeviceGpsLocationUpdater in the module lifecycle. start creates and starts it
 * once, intents add or remove a device id, and stop stops and releases it. onServiceCommand uses
 * the updater without a null check, so start must run first.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.module.base.devicegps.DeviceGpsLocationUpdater;

public class GpsLocationServiceStub implements LifecycleService{

    private DeviceGpsLocationUpdater  gpsService;

    @Override
    public void start(Context context) {
        if(gpsService == null) {
            gpsService = new DeviceGpsLocationUpdater(context);
            gpsService.start();
        }
    }

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {
        if(intent != null && intent.getAction() != null){
            // Both actions read the device id from the same extra key; any other action is
            // ignored.
            if(intent.getAction().equals("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_add")){
                String deviceId = intent.getStringExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id");
                Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdateServiceStub","add device:"+deviceId);
                gpsService.addDevice(deviceId);
            }else if (intent.getAction().equals("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_remove")){
                String deviceId = intent.getStringExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id");
                Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdateServiceStub","remove device:"+deviceId);
                gpsService.removeDevice(deviceId);
            }
        }
    }

    @Override
    public void stop(Context context) {
        // Clearing the field lets a later start build a new updater.
        if(gpsService != null){
            gpsService.stop();
            gpsService = null;
        }
    }


}
