package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * onCharacteristic returns a boolean, presumably whether the event was handled. onUnavailable is
 * called instead when the service or characteristic to read is missing.
 */
public interface CharacteristicCallback {

	void onUnavailable();

	boolean onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
