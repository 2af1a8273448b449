package com.yf.lib.bluetooth.connector;

/**
 * State of a device's connector as {@link ConnectManager} reports it; a device without a
 * connector is disconnected.
 */
public enum ConnectorState {
    disconnected,
    connecting,
    connected;

    /**
     * Null (no connector) and any state without its own case both map to disconnected.
     */
    static ConnectorState of(ConnectionState state) {
        if (state == null) {
            return disconnected;
        }
        switch (state) {
            case connecting:
                return connecting;
            case connected:
                return connected;
            default:
                return disconnected;
        }
    }
}
