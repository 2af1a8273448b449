package com.yf.lib.bluetooth.connector;

/**
 * Told by {@link ConnectManager} when the connector of a device changes state.
 */
public interface ConnectStateListener {

    /**
     * State values come from ConnectorState, so a device that has no connector is reported as
     * disconnected.
     */
    void onStateChanged(Object deviceId, String serial, ConnectorState previous, ConnectorState current,
                        ConnectionError error);
}
