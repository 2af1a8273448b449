/*
 * Answers other apps' requests for the currently connected Bluetooth device over system
 * broadcasts. start registers a receiver for the request action. Each request that names a reply
 * package gets a response broadcast carrying the device name and address from DeviceManager. stop
 * unregisters the receiver, and the registered flag keeps repeated start or stop calls from
 * registering twice or unregistering a receiver that is not registered.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;

public class ThirdPartyService implements LifecycleService {

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {

    }

    /**
     * Guards start and stop, since Android throws IllegalArgumentException when a receiver that is
     * not registered is unregistered.
     */
    private boolean registered = false;

    private final BroadcastReceiver receiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ThirdPartyServiceStub","receive intent = " + intent);
            if ("com.yf.weloop.action.REQUEST_CURRENT_BT_DEVICE".equals(intent.getAction())) {
                // Requests without a reply package are dropped, because setPackage addresses the
                // response only to that package.
                if (!TextUtils.isEmpty(intent.getStringExtra("extra_request_package"))) {
                    Intent resp = new Intent("com.yf.weloop.action.RESPONSE_CURRENT_BT_DEVICE");
                    resp.setPackage(intent.getStringExtra("extra_request_package"));
                    String address = DeviceManager.getInstance().getDeviceAddress();
                    resp.putExtra("extra_device_name", DeviceManager.getInstance().getDeviceName());
                    resp.putExtra("extra_device_address", address);
                    context.sendBroadcast(resp);
                    Logger.debug("ThirdPartyServiceStub","send intent = " + resp);
                }

            }
        }
    };

    @Override
    public void start(Context context) {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter("com.yf.weloop.action.REQUEST_CURRENT_BT_DEVICE"));
            registered = true;
        }
    }

    @Override
    public void stop(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
