/*
 * Light modes with an auto option, each holding an index from 0 to 3.
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

public enum LightModeWithAuto implements Serializable {
    /**
     * 夜间模式
     */
    night(0x00),
    /**
     * 强制打开
     */
    on(0x01),
    /**
     * 关闭
     */
    off(0x02),

    auto(0x03);

    private int curIndex;

    LightModeWithAuto(int curIndex) {
        this.curIndex = curIndex;
    }

    /**
     * 0, 1 and 2 map to night, on and off; 3 and every other value, negatives included, give auto.
     */
    public static LightModeWithAuto valueOf(int index) {
        switch (index) {
            case 0:
                return night;
            case 1:
                return on;
            case 2:
                return off;
            default:
                return auto;
        }
    }
}
