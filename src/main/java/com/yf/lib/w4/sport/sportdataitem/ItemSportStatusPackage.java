/*
 * Converts a list of sport status events to and from a block of 10-byte segments: an 8-byte start
 * timestamp followed by a 2-byte duration in seconds. pack pairs each status-1 event with the next
 * status-2 or status-3 event. unpack turns each segment back into a status-1 and status-2 entity
 * pair.
 */
package com.yf.lib.w4.sport.sportdataitem;

import com.yf.lib.w4.sport.W4DataBlock;
import com.yf.lib.w4.sport.W4SportStatusEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * item:YfSportStatus
 *
 */
public class ItemSportStatusPackage {

    /**
     * Returns null when the list holds no status-1 entry, since only those reserve space (10 bytes
     * each).
     */
    public static W4DataBlock pack(List<W4SportStatusEntity> statusEntityList) {
        int itemLength = 0;
        for (W4SportStatusEntity statusEntity : statusEntityList) {
            if(statusEntity.getSportStatus() == 1) {
                itemLength += 8 + 2;
            }
        }

        if (itemLength == 0) {
            return null;
        }
        W4DataBlock dataBlock = new W4DataBlock().makeData(113, itemLength);

        // each segment: 8-byte start timestamp followed by a 2-byte duration
        long startTimestampInSecond = 0;
        for (W4SportStatusEntity statusEntity : statusEntityList) {
            if(statusEntity.getSportStatus() == 1) {
                // A new start while a segment is open closes the old one with a duration of 0
                // before writing the new timestamp.
                if(startTimestampInSecond > 0L) {
                    dataBlock.byteBuffer.putShort((short) 0);
                }
                startTimestampInSecond = statusEntity.getTimestampInSecond();
                dataBlock.byteBuffer.putLong(startTimestampInSecond);
            } else if (statusEntity.getSportStatus() == 2) {
                if(startTimestampInSecond > 0L) {
                    // The duration is cut to 16 bits, e.g. start 1000 and stop 1600 write 600.
                    // Only one closing event per segment is written, because the open marker is
                    // reset afterwards.
                    dataBlock.byteBuffer.putShort((short) (statusEntity.getTimestampInSecond() - startTimestampInSecond));
                    startTimestampInSecond = 0;
                }
            } else if (statusEntity.getSportStatus() == 3) {
                if(startTimestampInSecond > 0L) {
                    dataBlock.byteBuffer.putShort((short) (statusEntity.getTimestampInSecond() - startTimestampInSecond));
                    startTimestampInSecond = 0;
                }
            }
        }

        return dataBlock.makeCrc();
    }

    /**
     * An empty block gives an empty list. A status-3 event that closed a segment comes back as
     * status 2.
     */
    public static List<W4SportStatusEntity> unpack(W4DataBlock dataBlock) {
        List<W4SportStatusEntity> statusEntityList = new ArrayList<>();
        if (dataBlock.dataLength == 0) {
            return statusEntityList;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(dataBlock.data, 0, dataBlock.dataLength);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        while (byteBuffer.remaining() > 0) {
            W4SportStatusEntity startEntity = new W4SportStatusEntity();
            startEntity.setSportStatus(1);
            startEntity.setTimestampInSecond(byteBuffer.getLong());

            W4SportStatusEntity stopEntity = new W4SportStatusEntity();
            stopEntity.setSportStatus(2);
            // The stop time is the start time plus the unsigned duration, e.g. start 1000 and 600
            // give a stop at 1600.
            stopEntity.setTimestampInSecond(startEntity.getTimestampInSecond() + (byteBuffer.getShort() & 0xffff));

            statusEntityList.add(startEntity);
            statusEntityList.add(stopEntity);
        }
        return statusEntityList;
    }
}
