/*
 * Event carrying the BluetoothDevice and int state of a GATT client connection change; both fields
 * are final and set once.
 */
package com.yf.lib.bt.client;

import android.bluetooth.BluetoothDevice;

import com.yf.lib.event.BaseEvent;

public class GattClientConnectEvent extends BaseEvent {

    public final BluetoothDevice device;
    public final int state;

    public GattClientConnectEvent(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
