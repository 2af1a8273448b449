/*
 * Reads the floor count from the next two bytes and skips the following 30, consuming 32 bytes.
 */
package com.yf.lib.w4.sport.weloop.entity;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class W4ExUpstairEntity implements Serializable {

    public int floors; //楼层 uint16

    public W4ExUpstairEntity(ByteBuffer byteBuffer) {
        floors = byteBuffer.getShort();
        byteBuffer.get(new byte[30]);
    }

}
