/*
 * A device protocol that also supplies a BluetoothGattCallback for receiving GATT events.
 */
package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGattCallback;

public interface GattProtocol extends DeviceProtocol {
    BluetoothGattCallback getGattCallback();
}
