/*
 * Pairs a CameraAction with an OnOff setting, both final and set together by the constructor.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.CameraAction;
import com.yf.lib.bluetooth.model.OnOff;

public class PairParam implements Device
{
    private final CameraAction kind;
    private final OnOff mode;

    public PairParam(CameraAction kind, OnOff mode)
    {
        this.kind = kind;
        this.mode = mode;
    }

    public CameraAction getKind()
    {
        return this.kind;
    }

    public OnOff getMode()
    {
        return this.mode;
    }
}
