/*
 * Holds one device color scheme, exposed only through a getter.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.ColorScheme;

public class DeviceColorParam  implements Device
{
    private ColorScheme deviceColor;

    /**
     * 设备颜色
     * @return
     */
    public ColorScheme getDeviceColor()
    {
        return deviceColor;
    }
}
