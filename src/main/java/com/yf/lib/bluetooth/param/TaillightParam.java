/*
 * Holds one TriState taillight state, read through getState and printed under the label
 * taillightState.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.TriState;

public class TaillightParam implements Device
{
    private TriState state;

    public TriState getState()
    {
        return state;
    }
    @Override
    public String toString()
    {
        return "YfBtParamTaillight{" +
                "taillightState=" + this.state +
                '}';
    }
}
