/*
 * Watch length unit systems, each stored as a byte code.
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

public enum LengthUnitSystem implements Serializable {
    //手表,米制, 英制
    //0:米制 1：英制， 0xff：未知
    metricSystem(0),

    britishSystem(1);

    public static final byte LENGTH_UNIT_SYSTEM_NONE = (byte) 0xff;
    byte value;

    LengthUnitSystem(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 0 and 1 match. Any other byte, including LENGTH_UNIT_SYSTEM_NONE (0xff, which is -1 as
     * a byte), returns metricSystem.
     */
    public static LengthUnitSystem from(byte value) {
        for (LengthUnitSystem unit : LengthUnitSystem.values()) {
            if (value == unit.value) {
                return unit;
            }
        }
        return LengthUnitSystem.metricSystem;
    }
}
