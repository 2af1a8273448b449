package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

/**
 * A module of the main background service: started when the service is created, handed every
 * start command, and stopped when the service is destroyed.
 */
public interface LifecycleService {

    /**
     * Called when the service is created. Anything onServiceCommand relies on must be set up here,
     * since a command may carry a null intent.
     */
    void start(Context context);

    /**
     * The intent may be null when the system restarts the sticky service.
     */
    void onServiceCommand(Context context, Intent intent, int flags, int startId);

    void stop(Context context);
}
