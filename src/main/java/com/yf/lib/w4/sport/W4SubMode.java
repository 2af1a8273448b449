/*
 * Integer codes for an activity's sub-mode: none, outdoor, indoor, and cycling with helmet mode
 * on.
 */
package com.yf.lib.w4.sport;

public class W4SubMode {
    public static final int kSubModeStatusNone = 0;
    // 室外模式
    public static final int kSubModeStatusOutdoor = 1;
    // 室内模式
    public static final int kSubModeStatusIndoor = 2;
    // 骑行模式下开启了头盔模式
    public static final int kSubModeStatusHelmetCycling = 90;
}
