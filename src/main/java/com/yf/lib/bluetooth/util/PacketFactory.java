/*
 * Splits an int into three 6-bit parts, taken from bits 8–13, 16–21 and 24–29, and a flags value
 * taken from its lowest 3 bits. For 0x01020304 the parts are [3, 2, 1] and the flags are 4.
 */
package com.yf.lib.bluetooth.util;

import com.yf.lib.bluetooth.model.PackedValue;

import java.util.ArrayList;

public class PacketFactory {
    public static PackedValue createPacket(int value){
        ArrayList<Integer> parts = new ArrayList<Integer>();
        parts.add((value >> 8) & 0x3F);
        parts.add((value >> 16) & 0x3F);
        parts.add((value >> 24) & 0x3F);

        PackedValue packedValue = new PackedValue();
        packedValue.setParts(parts);
        packedValue.setFlags(value & 0xFF & 0x7);

        return packedValue;
    }
}
