/*
 * Flattens grouped upload data into one byte array per group, keeping the input group order. Block
 * groups are joined as fixed-width records. Each frequency group is serialized whole by
 * FrequencyPackage.toBytes.
 */
package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.algorithms.datapackage.FrequencyPackage;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataBlockPacker {

    public static List<byte[]> toByteBlocks(List<List<BlockEntity>> byteBlocksForUploads) {
        List<byte[]> fullByteBlocks = new ArrayList<>();
        for (int i = 0; i < byteBlocksForUploads.size(); i++) {
            List<BlockEntity> blockEntities = byteBlocksForUploads.get(i);
            int listSize = blockEntities.size();
            // each block is 24 bytes
            ByteBuffer byteBuffer = ByteBuffer.allocate(24 * listSize);
            for (BlockEntity entity : blockEntities) {
                byteBuffer.put(entity.getBlock());
            }
            // The buffer's size comes only from the block count, and its whole backing array is
            // returned, so a group of 3 blocks always gives 72 bytes and an empty group gives an
            // empty array.
            fullByteBlocks.add(byteBuffer.array());
        }
        return fullByteBlocks;
    }

    public static List<byte[]> toFrequencyBytes(List<List<FrequencyEntity>> frequencyBlocks) {
        List<byte[]> fullFrequencyBytes = new ArrayList<>();
        for (List<FrequencyEntity> frequencyEntities : frequencyBlocks) {
            fullFrequencyBytes.add(FrequencyPackage.toBytes(frequencyEntities));
        }
        return fullFrequencyBytes;
    }
}
