/*
 * Wraps one backlight mode value, given at construction and then only read.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.LightModeWithAuto;

public class BackLightParam implements Device
{
    private LightModeWithAuto backLight;

    /**
     * Leaves backLight null, and with no setter getBackLight returns null for an instance built
     * this way.
     */
    public BackLightParam()
    {
    }

    public BackLightParam(LightModeWithAuto backLight)
    {
        this.backLight = backLight;
    }

    public LightModeWithAuto getBackLight()
    {
        return this.backLight;
    }

    @Override
    public String toString()
    {
        return "YfBtParamBackLight{" +
                "backLight=" + this.backLight +
                '}';
    }
}
