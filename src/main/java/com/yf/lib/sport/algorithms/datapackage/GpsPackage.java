/*
 * Encodes a GPS fix as a fixed 24-byte little-endian block of six ints and decodes it back.
 * Coordinates are stored as fixed-point values scaled by 10^7, and altitude, accuracy and speed
 * are scaled by 10^4. The casts truncate toward zero, so decoding returns each value to within one
 * scaled step.
 */
package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GpsPackage {

    //-----------------------------  Blocks

    public static List<BlockEntity> toBlocks(List<GpsItemEntity> list) {
        return toBlocks(list, false);
    }

    public static List<BlockEntity> toBlocks(List<GpsItemEntity> list, boolean isSubmit) {
        List<BlockEntity> ret = new ArrayList<>();
        for (GpsItemEntity entity : list) {
            ret.add(toBlock(entity, isSubmit));
        }
        return ret;
    }

    public static List<GpsItemEntity> fromBlocks(List<BlockEntity> list) {
        List<GpsItemEntity> ret = new ArrayList<>();
        for (BlockEntity blockEntity : list) {
            ret.add(fromBlock(blockEntity));
        }
        return ret;
    }

    //-----------------------------  Block

    public static BlockEntity toBlock(long timestamp, double lat, double lng, double alt,
                                      float hAcc, float speed, boolean isSubmit) {
        // Bundles the raw fix values into an entity and delegates, so both toBlock overloads share
        // one encoding.
        GpsItemEntity entity = new GpsItemEntity();
        entity.setTimestampInSecond(timestamp);
        entity.setLatitudeInDegree(lat);
        entity.setLongitudeInDegree(lng);
        entity.setAltitudeInMeter(alt);
        entity.setSpeedInMeterPerSecond(speed);
        entity.setAccuracyInMeter(hAcc);
        return toBlock(entity, isSubmit);
    }

    public static BlockEntity toBlock(GpsItemEntity entity, boolean isSubmit) {
        ByteBuffer buffer = ByteBuffer.allocate(24);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt((int) entity.getTimestampInSecond());
        // Example: latitude 22.5 becomes 225000000, and a longitude of up to 180 degrees scales to
        // 1800000000, which still fits an int.
        buffer.putInt((int) (entity.getLatitudeInDegree() * 10000000));
        buffer.putInt((int) (entity.getLongitudeInDegree() * 10000000));
        // Altitude 12.5 m is stored as 125000, so only altitudes up to about 214748 m fit an int.
        buffer.putInt((int) (entity.getAltitudeInMeter() * 10000));
        buffer.putInt((int) (entity.getAccuracyInMeter() * 10000.0));
        buffer.putInt((int) (entity.getSpeedInMeterPerSecond() * 10000.0));

        BlockEntity block = new BlockEntity();
        block.setBlock(buffer.array());
        block.setTimestampInSecond(entity.getTimestampInSecond());
        // Block type 100 tags the block as a GPS fix.
        block.setBlockType(100);
        block.setIsSubmit(isSubmit);
        return block;
    }

    public static GpsItemEntity fromBlock(BlockEntity block) {
        GpsItemEntity entity = new GpsItemEntity();
        byte[] data = block.getBlock();
        // A payload that is null or not exactly 24 bytes gives an entity with no fields set from
        // the block.
        if (data != null && data.length == 24) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            entity.setTimestampInSecond(buffer.getInt());
            // Dividing by the same factors used in toBlock restores degrees, metres and metres per
            // second.
            entity.setLatitudeInDegree(buffer.getInt() / 10000000d);
            entity.setLongitudeInDegree(buffer.getInt() / 10000000d);
            entity.setAltitudeInMeter(buffer.getInt() / 10000d);
            entity.setAccuracyInMeter((float) (buffer.getInt() / 10000.0));
            entity.setSpeedInMeterPerSecond((float) (buffer.getInt() / 10000.0));
        }
        return entity;
    }
}
