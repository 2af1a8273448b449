/*
 * Adds an int index to the data and extra byte arrays of RawDataParam.
 */
package com.yf.lib.bluetooth.param;

public class RawDataIndexedParam extends RawDataParam {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
