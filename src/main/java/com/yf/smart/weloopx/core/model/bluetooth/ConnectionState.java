/*
 * Lists the Bluetooth connection states and offers simple checks on a given state.
 */
package com.yf.smart.weloopx.core.model.bluetooth;

/**
 * Description: 蓝牙连接状态
 */
public enum ConnectionState{
    /**已连接*/
    connected,
    /**已断开*/
    disconnected,
    /**连接中*/
    connecting,
    /**协议安装完成*/
    protocolInstalled;

    /**
     * protocolInstalled also counts as connected, so a caller that needs the protocol ready must
     * use isInstalled instead.
     */
    public boolean isConnected() {
        return this==connected||this==protocolInstalled;
    }

    public boolean isInstalled() {
        return this == protocolInstalled;
    }

    public boolean isDisconnected() {
        return this == disconnected;
    }

    public boolean isConnecting() {
        return this == connecting;
    }
}
