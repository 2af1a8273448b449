/*
 * Turns the raw day-section bytes into a W4WeLoopDayInfo by reading 21-byte little-endian records
 * until the array is used up.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class W4WeLoopDayInfoResultBuffer {

    public int currentWeLoopDay;

    public byte[] weloopDayInfoBuffer;

    W4WeLoopDayInfo parse() {
        W4WeLoopDayInfo W4WeLoopDayInfo = new W4WeLoopDayInfo();

        // A null array returns an info with currentWeLoopDay 0 and a null list, not an empty one.
        if (weloopDayInfoBuffer == null)
            return W4WeLoopDayInfo;

        W4WeLoopDayInfo.currentWeLoopDay = currentWeLoopDay;
        W4WeLoopDayInfo.weLoopDayList = new ArrayList<>();
        if (weloopDayInfoBuffer != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(weloopDayInfoBuffer).order(ByteOrder.LITTLE_ENDIAN);
            // An empty array yields an empty list. A length that is not a multiple of 21, such as
            // 30, ends with BufferUnderflowException on the partial record.
            while (byteBuffer.hasRemaining())
                W4WeLoopDayInfo.weLoopDayList.add(new W4WeLoopDay(byteBuffer));
        }
        return W4WeLoopDayInfo;
    }
}
