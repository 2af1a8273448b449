/*
 * Pairs an array of PackedValue items with an index and a count, so one object can serve as a
 * Device parameter and as a TaskResult.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.PackedValue;

public class ArrayParam implements Device, TaskResult {

    private PackedValue[] items;
    /**
     * Index and count have package access, so classes in this package can set them without going
     * through the setters.
     */
    int index;
    int count;

    public PackedValue[] getItems() {
        return items;
    }

    public void setItems(PackedValue[] items) {
        this.items = items;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
