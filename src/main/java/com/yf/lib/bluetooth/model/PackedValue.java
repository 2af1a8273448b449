/*
 * Packs a small flag value and three parts into one int.
 */
package com.yf.lib.bluetooth.model;

import java.util.ArrayList;

public class PackedValue {
    int flags;
    ArrayList<Integer> parts = new ArrayList<>();

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setParts(ArrayList parts) {
        this.parts = parts;
    }

    /**
     * Keeps the low three bits of flags and puts parts 0 to 2 at bits 8, 16 and 24. For example,
     * flags 5 with parts [1,2,3] gives 0x03020105. Fewer than three parts throws
     * IndexOutOfBoundsException.
     */
    public int pack(){
        return (flags&0x07) | (parts.get(0)<<8) | (parts.get(1)<<16) | (parts.get(2)<<24);
    }
}
