package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * onCharacteristic returns a boolean, presumably whether the event was handled. onReset clears
 * state between sessions.
 */
public interface CharacteristicCallback {

	void onReset();

	boolean onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
