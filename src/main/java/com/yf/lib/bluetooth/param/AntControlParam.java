/*
 * Carries three bytes (a sub-command, a device type and a status), which are read back only
 * through getters and the text form.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class AntControlParam implements Device
{
    private byte status;
    private byte deviceType;
    private byte subCmd;

    public byte getStatus()
    {
        return status;
    }
    public byte getDeviceType(){
        return deviceType;
    }
    public byte getSubCmd(){
        return subCmd;
    }
    @Override
    public String toString()
    {
        // Builds the text through the getters, in the order sub-command, device type, status.
        return "YfBtParamAntControl:{" +
        "subCmd:" + getSubCmd() +
        ",deviceType:" + getDeviceType() +
        ",status:" + getStatus() +
        '}';
    }
}
