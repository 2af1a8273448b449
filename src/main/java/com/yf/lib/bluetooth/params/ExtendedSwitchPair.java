package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.EnabledTimeRange;

/**
 * 拓展开关结构
 * <p>
 * Extended Switch Pair Structure
 */
public class ExtendedSwitchPair extends EnabledTimeRange implements TaskResult {

}
