/*
 * Callback through which DeviceScanner reports each found device.
 */
package com.yf.lib.bluetooth.scanner;

public interface ScanListener
{
    void onDeviceFound(FoundDevice foundDevice);
}
