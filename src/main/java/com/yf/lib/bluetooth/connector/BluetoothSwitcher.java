package com.yf.lib.bluetooth.connector;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;

/**
 * Switches Bluetooth off and on again, which clears a stuck Bluetooth stack (a connect the stack
 * refuses, a client interface of 0).
 */
public class BluetoothSwitcher {

    private static final String TAG = Logger.join("YFBT", "Connector", "BluetoothSwitcher");
    /**
     * The gap between switching off and switching on again.
     */
    private static final long ENABLE_DELAY_MS = 3000;

    private static final BluetoothSwitcher INSTANCE = new BluetoothSwitcher();

    /**
     * Guarded by the instance lock. It is set in toggle() and cleared by the delayed enable.
     */
    private boolean toggling;

    private BluetoothSwitcher() {
    }

    public static BluetoothSwitcher getInstance() {
        return INSTANCE;
    }

    /**
     * Switches Bluetooth off and, a few seconds later, on. A toggle already under way is not
     * repeated.
     */
    public synchronized void toggle() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter there is no Bluetooth. A call during a toggle is dropped, not queued.
        if (adapter == null || toggling) {
            return;
        }
        toggling = true;
        Logger.debugAndRecord(TAG, "toggle bluetooth");
        try {
            // If disable is refused, the enable is still scheduled, so the toggle always ends with
            // a switch-on attempt.
            adapter.disable();
        } catch (SecurityException e) {
            Logger.errorAndRecord(TAG, "disable bluetooth, " + e.getMessage());
        }
        // The main looper is used so the delay does not depend on the caller's thread having a
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.enable();
                } catch (SecurityException e) {
                    Logger.errorAndRecord(TAG, "enable bluetooth, " + e.getMessage());
                }
                // The flag is cleared even when enable failed, so a later toggle can run.
                synchronized (BluetoothSwitcher.this) {
                    toggling = false;
                }
            }
        }, ENABLE_DELAY_MS);
    }
}
