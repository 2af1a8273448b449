/*
 * Holds a list of untyped bar entries, which is empty at creation.
 */
package com.yf.lib.bluetooth.model;

import java.util.ArrayList;
import java.util.List;

public class BarHolder {
    private List<Object> bars = new ArrayList<>();

}
