package com.yf.lib.bluetooth.protocol2;

/**
 * Callback for raw bytes returned over Bluetooth, plus optional extra values.
 */
public interface ResultCallback {
    /**
     * 结果回调
     *
     * @param data      蓝牙返回的数据
     * @param extraData 其它数据
     */
    void onData(byte[] data, Object... extraData);
}
