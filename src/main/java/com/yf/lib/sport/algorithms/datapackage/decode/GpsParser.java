/*
 * Fills the GPS items of a SportDataEntity one field at a time. Each packet type carries a single
 * field as a run of little-endian 4-byte ints. Packets of different types merge into the same list
 * by index, so the n-th value of every type ends up on the n-th item.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GpsParser {

    public static void parseGps(DataPacket dp, SportDataEntity entity) {
        // The list is created only when absent and is kept on the entity so that later packets
        // reuse the same items.
        if (entity.getGpsItemEntities() == null)
            entity.setGpsItemEntities(new ArrayList<>());
        List<GpsItemEntity> gpsItemList = entity.getGpsItemEntities();

        ByteBuffer buffer = ByteBuffer.wrap(dp.data, 0, dp.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // 每个元素占 4 字节
        for (int idx = 0; idx < dp.length / 4; ++idx) {
            GpsItemEntity item;
            // When this packet has more values than earlier ones, new items are appended; length
            // 10 gives two values and leaves 2 bytes unread.
            if (gpsItemList.size() > idx) {
                item = gpsItemList.get(idx);
            } else {
                item = new GpsItemEntity();
                gpsItemList.add(item);
            }
            // For a type not listed here nothing is read, yet items are still created up to
            // length/4.
            if (dp.type == 0x64) {
                item.setTimestampInSecond(buffer.getInt() + 0L);
            } else if (dp.type == 0x65) {
                // Coordinates are scaled by 1e7: 314159265 becomes 31.4159265 degrees.
                item.setLatitudeInDegree(buffer.getInt() / 1.0e7);
            } else if (dp.type == 0x66) {
                item.setLongitudeInDegree(buffer.getInt() / 1.0e7);
            } else if (dp.type == 0x67) {
                // Altitude, accuracy and speed are scaled by 1e4: 123456 becomes 12.3456.
                item.setAltitudeInMeter(buffer.getInt() / 1.0e4);
            } else if (dp.type == 0x68) {
                item.setAccuracyInMeter((float) (buffer.getInt() / 1.0e4));
            } else if (dp.type == 0x6A) {
                item.setSpeedInMeterPerSecond((float) (buffer.getInt() / 1.0e4));
            }
        }
    }

}
