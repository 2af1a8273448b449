/*
 * Makes EnabledTimeRange usable as a Device parameter without adding any members.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.EnabledTimeRange;

public class TimeRangeParam extends EnabledTimeRange implements Device
{
}
