/*
 * Converts frequency records to and from a little-endian byte form, either one record per storage
 * block or many records packed back to back in one array. writeEntity emits each record as a 0xEB
 * marker, a 4-byte timestamp, a 1-byte interval and the raw rate bytes. readEntity reverses this
 * and finds where the rates end by scanning for the next marker. Block conversion also carries the
 * cadence type as the block type, and the list methods map the single-record conversions.
 */
package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FrequencyPackage {

    //-----------------------------  Blocks

    public static List<BlockEntity> toBlocks(List<FrequencyEntity> list) {
        return toBlocks(list, false);
    }

    public static List<BlockEntity> toBlocks(List<FrequencyEntity> list, boolean isSubmit) {
        List<BlockEntity> ret = new ArrayList<>();
        for (FrequencyEntity entity : list) {
            ret.add(toBlock(entity, isSubmit));
        }
        return ret;
    }

    public static List<FrequencyEntity> fromBlocks(List<BlockEntity> list) {
        List<FrequencyEntity> ret = new ArrayList<>();
        for (BlockEntity blockEntity : list) {
            ret.add(fromBlock(blockEntity));
        }
        return ret;
    }

    //-----------------------------  Block

    public static BlockEntity toBlock(FrequencyEntity entity, boolean isSubmit) {
        // The entity's reported net byte count sizes the buffer, so it must cover the 6 header
        // bytes plus the rates or writeEntity overflows it.
        ByteBuffer buffer = ByteBuffer.allocate(entity.getByteCountInNetBuffer());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeEntity(buffer, entity);
        BlockEntity block = new BlockEntity();
        block.setBlockType(entity.getCadenceType());
        block.setBlock(buffer.array());
        block.setTimestampInSecond(entity.getTimestampInSecond());
        block.setIsSubmit(isSubmit);
        return block;
    }

    public static FrequencyEntity fromBlock(BlockEntity block) {
        // A block with no payload still yields an entity, carrying only the cadence type taken
        // from the block type.
        if(block.getBlock() == null) {
            FrequencyEntity entity = new FrequencyEntity();
            entity.setCadenceType(block.getBlockType());
            return entity;
        }
        ByteBuffer buffer = ByteBuffer.wrap(block.getBlock(), 0, block.getBlock().length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        FrequencyEntity ret = readEntity(buffer);
        ret.setCadenceType(block.getBlockType());
        return ret;
    }

    //-----------------------------  Net data

    public static List<FrequencyEntity> fromBytes(byte[] bytes, int offset, int size) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        List<FrequencyEntity> ret = new ArrayList<>();
        // A record that does not start with the marker makes readEntity throw, which ends the loop
        // and keeps the records already read.
        while (buffer.hasRemaining()) {
            try {
                ret.add(readEntity(buffer));
            } catch (IllegalStateException e) {
                break;
            }
        }
        return ret;
    }

    public static byte[] toBytes(List<FrequencyEntity> list) {
        int byteCount = totalByteCount(list);
        // A null or empty list returns here, so the loop below never walks a null list.
        if(byteCount == 0) return new byte[0];
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (FrequencyEntity entity : list) {
            writeEntity(buffer, entity);
        }
        return buffer.array();
    }

    public static int totalByteCount(List<FrequencyEntity> list) {
        if (list == null || list.isEmpty()) return 0;
        int byteCount = 0;
        for (FrequencyEntity entity : list) {
            byteCount += entity.getByteCountInNetBuffer();
        }
        return byteCount;
    }

    private static void writeEntity(ByteBuffer buffer, FrequencyEntity entity) {
        buffer.put((byte) 0xEB);
        // Example: timestamp 1000, interval 5 and rates {60, 61} are written as EB, E8 03 00 00,
        // 05, 3C 3D, which is eight bytes in all; the timestamp keeps only its low 32 bits.
        buffer.putInt((int) entity.getTimestampInSecond());
        buffer.put((byte) entity.getIntervalInSecond());
        if(entity.getRates() != null) {
            buffer.put(entity.getRates());
        }
    }

    private static FrequencyEntity readEntity(ByteBuffer buffer) {
        FrequencyEntity entity = new FrequencyEntity();
        if ((buffer.get() & 0xFF) != 235)
            throw new IllegalStateException("");

        // The mask reads the 4 bytes as unsigned, so timestamps up to 2^32 - 1 written by
        // writeEntity come back unchanged.
        long timestamp = buffer.getInt() & 0xffffffffL;
        byte interval = buffer.get();

        // rates run until the next 0xEB marker or the end of the buffer
        int startIndex = buffer.position();
        while (buffer.hasRemaining()) {
            int ch = buffer.get() & 0xFF;
            if (ch == 235) {
                ((Buffer) buffer).position(buffer.position() - 1);
                break;
            }
        }
        int endIndex = buffer.position();
        int rateSize = endIndex - startIndex;
        ((Buffer) buffer).position(startIndex);

        byte[] rates = new byte[rateSize];
        buffer.get(rates, 0, rates.length);

        entity.setTimestampInSecond(timestamp);
        entity.setIntervalInSecond(interval);
        entity.setRates(rates);

        return entity;
    }
}
