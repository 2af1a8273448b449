/*
 * Groups three Bluetooth helpers that catch their failures instead of throwing them. Removing a
 * device bond and refreshing a GATT client's cache both call methods looked up by name through
 * reflection, and the third helper checks whether the default adapter is on. Each returns false
 * when its call fails.
 */
package com.yf.lib.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BluetoothUtil {

    public static boolean removeBond(BluetoothDevice remoteDevice) {
        boolean result = false;

        try {
            Method m = remoteDevice.getClass()
                    .getMethod("removeBond");

            // The boxed Boolean from invoke is unboxed here; any of the caught exceptions leaves
            // the result false.
            result = (Boolean) m.invoke(remoteDevice);
        } catch (IllegalAccessException e) {
            Logger.debug("YfBtUtil", e.getMessage());
        } catch (NoSuchMethodException e){
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            Logger.debug("YfBtUtil", e.getMessage());
        }

        return result;
    }

    public static boolean isBluetoothEnabled(){
        boolean isBtEnabled = false;
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter, meaning the device has no Bluetooth, counts as disabled.
            isBtEnabled = btAdapter != null && btAdapter.isEnabled();
            Logger.debugAndRecord("YfBtUtil", "Bluetooth enable:" + isBtEnabled);
        } catch (SecurityException e) {
            // no Bluetooth permission
        }

        return isBtEnabled;
    }

    public static boolean refreshGattCache(BluetoothGatt btGatt) {
        boolean result = false;

        try {
            // Any failure from lookup through invocation is caught and logged, which leaves the
            // result false.
            Method m = btGatt.getClass().getMethod("refresh");
            if (null != m) {
                result = (Boolean) m.invoke(btGatt);
            }
        } catch (Exception e) {
            Logger.debug("YfBtUtil", e.getMessage());
        }

        return result;
    }
}
