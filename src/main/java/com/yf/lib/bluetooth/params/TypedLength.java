/*
 * A task result pairing a byte type with a short length. Both are fixed by the constructor, and
 * there are no setters.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class TypedLength implements TaskResult {
    private byte type;
    private short length;

    public byte getType() {
        return type;
    }

    public short getLength() {
        return length;
    }

    public TypedLength(byte type, short length) {
        this.type = type;
        this.length = length;
    }
}
