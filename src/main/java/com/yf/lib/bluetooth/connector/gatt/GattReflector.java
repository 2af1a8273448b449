/*
 * Reads hidden BluetoothGatt members by reflection: the private mClientIf value and the refresh
 * method. Each helper catches any exception, logs it and returns -1 or false instead.
 */
package com.yf.lib.bluetooth.connector.gatt;

import android.bluetooth.BluetoothGatt;

import com.yf.lib.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GattReflector {
    private final static String tag = Logger.join("YFBT", "Connector", "BluetoothGattProxy");

    /**
     * Looked up once and shared by all calls; stays null when the field does not exist.
     */
    private static Field clientIfField;

    public static int getClientIf(BluetoothGatt gatt) {
        int clientInt = -1;
        try {
            try {
                if (clientIfField == null) {
                    clientIfField = BluetoothGatt.class.getDeclaredField("mClientIf");
                    clientIfField.setAccessible(true);
                }
            } catch (NoSuchFieldException e) {
                Logger.debugAndRecord(tag, e.getMessage());
            }
            try {
                // With no field found this throws NullPointerException, which the outer catch
                // absorbs, so the result stays -1.
                clientInt = clientIfField.getInt(gatt);
            } catch (IllegalAccessException e) {
                Logger.debugAndRecord(tag, e.getMessage());
            }
        } catch (Exception e) {
            Logger.debugAndRecord(tag, e.getMessage());
        }
        return clientInt;
    }

    public static boolean refreshGatt(BluetoothGatt bluetoothGatt) {
        try {
            // getMethod finds only public methods; any lookup or invocation failure yields false.
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            return (Boolean) localMethod.invoke(bluetoothGatt);
        } catch (Exception e) {
            Logger.errorAndRecord(tag, "refresh:" + e.getMessage());
        }
        return false;
    }
}
