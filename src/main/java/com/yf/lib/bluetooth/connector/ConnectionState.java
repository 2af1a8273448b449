package com.yf.lib.bluetooth.connector;

/**
 * State of one connector's link to its device.
 */
public enum ConnectionState {
    /**
     * ConnectorState.of maps these one-to-one. A value added here would fall into its default and
     * read as disconnected.
     */
    disconnected,
    connecting,
    connected
}
