package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

import com.yf.lib.log.Logger;

/**
 * Main-service module for the end of a workout on the watch.
 * The watch's workout events reach the phone through BluetoothServiceStub and
 * LocationService; this module only records its lifecycle and the commands it sees.
 */
public class SportEndServiceStub implements LifecycleService {

    @Override
    public void start(Context context) {
        Logger.debugAndRecord("SportEndServiceStub", "start");
    }

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {
        // Only logs. A null intent from a sticky restart is fine here, since concatenation prints
        // "null". Start and stop use debugAndRecord instead.
        Logger.debug("SportEndServiceStub", "command " + intent);
    }

    @Override
    public void stop(Context context) {
        Logger.debugAndRecord("SportEndServiceStub", "stop");
    }
}
