/*
 * Event carrying the BluetoothDevice and int state of a GATT server connection change; both fields
 * are final and set once.
 */
package com.yf.lib.bt.server;

import android.bluetooth.BluetoothDevice;

import com.yf.lib.event.BaseEvent;

public class GattServerConnectEvent extends BaseEvent{

    public final BluetoothDevice device;
    public final int state;

    public GattServerConnectEvent(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
