package com.yf.lib.bluetooth.connector;

/**
 * Told by a connector each time its link state is set.
 */
public interface ConnectionListener {

    /**
     * Reports the link-level ConnectionState with the device address, where ConnectStateListener
     * reports the per-device ConnectorState.
     */
    void onStateChanged(Object deviceId, String deviceAddress, ConnectionState previous, ConnectionState current,
                        ConnectionError error);
}
