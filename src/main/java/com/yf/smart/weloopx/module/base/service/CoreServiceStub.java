package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.util.DbManager;

/**
 * First module of the main service: opens the bundled databases that the call handling reads
 * while no screen is open.
 */
public class CoreServiceStub implements LifecycleService {

    @Override
    public void start(Context context) {
        Logger.debugAndRecord("CoreServiceStub", "start");
        DbManager.init(context);
    }

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {
    }

    @Override
    public void stop(Context context) {
        Logger.debugAndRecord("CoreServiceStub", "stop");
    }
}
