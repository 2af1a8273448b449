/*
 * Converts GPS track points to and from six column blocks, one per field, told apart by item types
 * 100 to 104 and 106. pack writes every point's value into each of the six blocks. unpack reads
 * one block at a time into the shared point list of a W4SportDataEntity, matching points by index.
 * Because of this, the blocks of one track can arrive in any order and still fill the same points.
 */
package com.yf.lib.w4.sport.sportdataitem;

import com.yf.lib.w4.sport.W4DataBlock;
import com.yf.lib.w4.sport.W4GpsEntity;
import com.yf.lib.w4.sport.W4SportDataEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * gps
 */

public class ItemGpsPackage {
    /**
     * Scale for altitude, accuracy and speed, giving four decimal places.
     */
    private static final double MULTIPLE = 10000d;
    /**
     * Scale for latitude and longitude, giving seven decimal places.
     */
    private static final double LON_LAT_MULTIPLE = 10000000d;

    public static void unpack(W4DataBlock w4DataBlock, W4SportDataEntity w4SportDataEntity) {
        if (w4SportDataEntity.getGpsItemEntities() == null) {
            w4SportDataEntity.setGpsItemEntities(new ArrayList<W4GpsEntity>());
        }
        List<W4GpsEntity> w4GpsEntities = w4SportDataEntity.getGpsItemEntities();
        ByteBuffer byteBuffer = ByteBuffer.wrap(w4DataBlock.data, 0, w4DataBlock.dataLength)
                .order(ByteOrder.LITTLE_ENDIAN);
        W4GpsEntity w4GpsEntity;
        // Reads one 4-byte value per point, and leftover bytes fewer than 4 are ignored. An item
        // type outside the listed ones reads nothing but still creates any missing points.
        for (int i = 0; i < w4DataBlock.dataLength / 4; i++) {
            if (w4GpsEntities.size() > i) {
                w4GpsEntity = w4GpsEntities.get(i);
            } else {
                w4GpsEntity = new W4GpsEntity();
                w4GpsEntities.add(w4GpsEntity);
            }

            if (w4DataBlock.itemType == 100) {
                w4GpsEntity.setTimestampInSecond(byteBuffer.getInt());
            } else if (w4DataBlock.itemType == 101) {
                //纬度
                w4GpsEntity.setLatitudeInDegree(byteBuffer.getInt() / LON_LAT_MULTIPLE);
            } else if (w4DataBlock.itemType == 102) {
                //经度
                w4GpsEntity.setLongitudeInDegree(byteBuffer.getInt() / LON_LAT_MULTIPLE);
            } else if (w4DataBlock.itemType == 103) {
                //海拔
                w4GpsEntity.setAltitudeInMeter(byteBuffer.getInt() / MULTIPLE);
            } else if (w4DataBlock.itemType == 104) {
                // The quotient is a double narrowed to float; for example, 12345 becomes 1.2345
                // metres.
                w4GpsEntity.setAccuracyInMeter((float) (byteBuffer.getInt() / MULTIPLE));
            } else if (w4DataBlock.itemType == 106) {
                w4GpsEntity.setSpeedInMeterPerSecond((float) (byteBuffer.getInt() / MULTIPLE));
            }
        }
    }

    public static List<W4DataBlock> pack(List<W4GpsEntity> entities) {
        List<W4DataBlock> list = new ArrayList<>();
        // timestamp
        W4DataBlock w4DataBlock = new W4DataBlock().makeData(100, entities.size() * 4);
        list.add(w4DataBlock);
        // latitude
        w4DataBlock = new W4DataBlock().makeData(101, entities.size() * 4);
        list.add(w4DataBlock);
        // longitude
        w4DataBlock = new W4DataBlock().makeData(102, entities.size() * 4);
        list.add(w4DataBlock);
        // altitude
        w4DataBlock = new W4DataBlock().makeData(103, entities.size() * 4);
        list.add(w4DataBlock);
        // accuracy
        w4DataBlock = new W4DataBlock().makeData(104, entities.size() * 4);
        list.add(w4DataBlock);
        // speed
        w4DataBlock = new W4DataBlock().makeData(106, entities.size() * 4);
        list.add(w4DataBlock);
        for (W4GpsEntity entity : entities) {
            // Only the low 32 bits of the timestamp are stored.
            list.get(0).byteBuffer.putInt((int) entity.getTimestampInSecond());
            // The cast truncates toward zero: 47.34567891 times 10^7 gives 473456789, and -122.5
            // gives -1225000000.
            list.get(1).byteBuffer.putInt((int) (entity.getLatitudeInDegree() * LON_LAT_MULTIPLE));
            list.get(2).byteBuffer.putInt((int) (entity.getLongitudeInDegree() * LON_LAT_MULTIPLE));
            // Altitudes beyond about ±214748 metres, the int range divided by 10^4, saturate at
            // the int limit when cast.
            list.get(3).byteBuffer.putInt((int) (entity.getAltitudeInMeter() * MULTIPLE));
            list.get(4).byteBuffer.putInt((int) (entity.getAccuracyInMeter() * MULTIPLE));
            list.get(5).byteBuffer.putInt((int) (entity.getSpeedInMeterPerSecond() * MULTIPLE));
        }
        // makeCrc runs on each block only after every point has been written into it.
        for (W4DataBlock dataBlock : list) {
            dataBlock.makeCrc();
        }
        return list;
    }
}
