package com.yf.smart.weloopx.core.model.entity.device;

/**
 * One block of raw data read from the watch, kept in table_original until it is uploaded.
 */
public class OriginalEntity {

    private int id;
    private byte[] data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the array itself, and setData stores the caller's array. Changing either array
     * changes the block held here.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
