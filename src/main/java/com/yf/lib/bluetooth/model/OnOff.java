/*
 * A plain two-way switch value, either on or off.
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

public enum OnOff implements Serializable {
    on, off
}
