package com.yf.lib.sport.entities;

import java.util.Arrays;

/**
 * One stored block of sport data: the packed bytes of a block type (100 GPS points, 101 heart
 * rate, 102 a whole packed sport record, 103 its preview image), the time it belongs to, the
 * record uuid it is filed under, and whether it has been submitted to the server.
 */
public class BlockEntity {

    private int id;
    private String uuid;
    /**
     * Seconds, not milliseconds.
     */
    private long timestampInSecond;
    private byte[] block;
    private int blockType;
    /**
     * False until the block has been submitted to the server.
     */
    private boolean isSubmit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it write through.
     */
    public byte[] getBlock() {
        return block;
    }

    public void setBlock(byte[] block) {
        this.block = block;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    @Override
    public String toString() {
        // Only the block's size is printed, not its bytes; null prints as 0.
        return "BlockEntity{id=" + id + ", uuid=" + uuid + ", timestampInSecond=" + timestampInSecond
                + ", blockType=" + blockType + ", isSubmit=" + isSubmit
                + ", blockSize=" + (block == null ? 0 : block.length) + "}";
    }
}
