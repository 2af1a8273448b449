/*
 * Passes a battery request on to the device context's loadInfo, together with the listener set
 * beforehand; with a null context it only logs an error.
 */
package com.yf.lib.bluetooth.transaction2;

import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.log.Logger;

/**
 * 掉此类去获取电池信息
 */
public class BatteryQuery {

    private DeviceContext deviceContext;
    private TransactionListener listener;
    private static final String TAG = "b";

    public BatteryQuery(DeviceContext mDeviceContext) {
        deviceContext = mDeviceContext;
    }


    /**
     * Returns this so it can be chained; call it before queryBattery, or loadInfo receives a null
     * listener.
     */
    public BatteryQuery setListener(TransactionListener listener) {
        this.listener = listener;
        return this;
    }


    public void queryBattery() {
        if (deviceContext == null) {
            Logger.error(TAG," Error  !! Can not get battery power ,deviceContext is null");
            return;
        }

        deviceContext.loadInfo(listener);
    }
}
