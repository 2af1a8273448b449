/*
 * Screen color depth: unknown, blackAndWhite or color8.
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

public enum ScreenColorDepth implements Serializable {
    unknown, blackAndWhite, color8
}
