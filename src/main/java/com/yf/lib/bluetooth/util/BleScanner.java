/*
 * Singleton holding a scanning flag, a scan thread reference and an LE scan callback with an empty
 * body.
 */
package com.yf.lib.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleScanner {
    private static final String tag = "b";

    private boolean scanning = false;
    private Thread scanThread;

    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    };

    public static BleScanner getInstance(){
        // Holder is initialized on the first call, so the single instance is created lazily and
        // thread-safely by class initialization.
        return Holder.instance;
    }

    private synchronized void setScanning(boolean flag){
        scanning = flag;
    }

    public void stopScan(){
        // Once the reference is nulled, repeated calls do nothing.
        if(scanThread != null){
            setScanning(false);
            scanThread.interrupt();
            scanThread = null;
        }
    }

    private static class Holder{
        public final static BleScanner instance = new BleScanner();
    }
}
