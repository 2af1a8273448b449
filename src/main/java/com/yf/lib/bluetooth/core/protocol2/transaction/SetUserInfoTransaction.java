package com.yf.lib.bluetooth.core.protocol2.transaction;

import java.nio.ByteBuffer;

/**
 * Sends the wearer's height (cm), weight (kg) and age (years) as one byte each (command 0x52),
 * followed by the length unit system when the device has that setting; a unit of -1 leaves it
 * out.
 */
public class SetUserInfoTransaction extends AckTransaction {

    private final int height;
    private final int weight;
    private final int age;
    private final byte unitType;

    public SetUserInfoTransaction(int height, int weight, int age, byte unitType, UserInfoListener listener) {
        super(0x52, listener);
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.unitType = unitType;
    }

    @Override
    int getPayloadLength() {
        // This must equal the bytes writePayload puts, since buildCommand sizes the packet from
        // it.
        return unitType == -1 ? 3 : 4;
    }

    @Override
    void writePayload(ByteBuffer buffer) {
        // Only the low 8 bits are kept, so 180 cm goes as 0xB4.
        buffer.put((byte) height);
        buffer.put((byte) weight);
        buffer.put((byte) age);
        if (unitType != -1) {
            buffer.put(unitType);
        }
    }

    public interface UserInfoListener extends CommandListener {
    }
}
