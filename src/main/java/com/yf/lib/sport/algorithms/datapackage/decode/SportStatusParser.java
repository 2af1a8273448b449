/*
 * Turns each 10-byte record into a pair of status entries. Status 1 takes the 8-byte start
 * seconds, and status 2 takes the start plus a 2-byte offset.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import com.yf.lib.sport.entities.sport.SportStatusEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SportStatusParser {

    public static List<SportStatusEntity> parseSportStatus(DataPacket dp) {
        List<SportStatusEntity> list = new ArrayList<>();
        if (dp.length == 0) {
            return list;
        }

        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 0) {
            SportStatusEntity e1 = new SportStatusEntity();
            e1.setSportStatus(1);
            long ts1 = buffer.getLong();
            e1.setTimestampInSecond(ts1 + 0);
            SportStatusEntity e2 = new SportStatusEntity();
            e2.setSportStatus(2);
            // The offset is a signed short: a start of 1000 with offset 60 gives 1060.
            e2.setTimestampInSecond(e1.getTimestampInSecond() + buffer.getShort());
            list.add(e1);
            list.add(e2);
        }
        return list;
    }
}
