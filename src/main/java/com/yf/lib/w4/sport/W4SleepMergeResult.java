/*
 * Decodes the native merge output in little-endian order: the sleep array as W4Sleep records with
 * pointer skipping, and the curve array as 5-byte items. Only the first sleep record is kept, and
 * the whole curve is attached to it. With no sleep record, get(0) throws
 * IndexOutOfBoundsException.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4SleepMergeResult {
    public W4Sleep w4Sleep;

    public W4SleepMergeResult() {
    }

    public W4SleepMergeResult(W4SleepMergeResultBuffer buffer) {
        List<W4Sleep> sleeps = new ArrayList<W4Sleep>();
        List<W4SleepCurveItem> curveItems = new ArrayList<W4SleepCurveItem>();

        if (buffer.sleep != null) {
            ByteBuffer sleepBuffer = ByteBuffer.wrap(buffer.sleep);
            sleepBuffer.order(ByteOrder.LITTLE_ENDIAN);
            while (sleepBuffer.hasRemaining()) {
                sleeps.add(new W4Sleep(sleepBuffer));
            }
        }

        if (buffer.sleepCurve != null) {
            ByteBuffer curveBuffer = ByteBuffer.wrap(buffer.sleepCurve);
            curveBuffer.order(ByteOrder.LITTLE_ENDIAN);
            while (curveBuffer.hasRemaining()) {
                curveItems.add(new W4SleepCurveItem(curveBuffer));
            }
        }

        w4Sleep = sleeps.get(0);
        w4Sleep.curve = curveItems;
    }

}
