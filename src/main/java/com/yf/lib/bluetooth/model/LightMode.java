package com.yf.lib.bluetooth.model;

/**
 * 灯光模式
 */
public enum LightMode {
    /**
     * 夜间模式
     */
    night,
    /**
     * 强制打开
     */
    on,
    /**
     * 关闭
     */
    off
}
