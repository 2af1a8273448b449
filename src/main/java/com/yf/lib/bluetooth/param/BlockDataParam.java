/*
 * Collects one block of bytes and a list of Frame items, along with a version, a timestamp and an
 * index, and works out byte lengths over them. getTotalLength counts the data and every item.
 * computeLength counts the data and only the flagged items, and counts nothing when the block's
 * own flag is off.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.device.Frame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlockDataParam implements Device, Serializable {
    private int version;

    private long timestamp;

    private int index;

    /**
     * Starts as an empty array, so a fresh instance reports zero bytes from both length methods.
     */
    private byte[] data = {};

    /**
     * getItems returns this list itself, so the items that callers add are the ones both length
     * methods count.
     */
    private List<Frame> items = new ArrayList<>();

    private boolean flag = true;

    public boolean isFlag() {
        return flag;
    }


    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Frame> getItems() {
        return items;
    }


    public byte[] getData() {
        return data;
    }


    public void setData(byte[] data) {
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 数据与所有分项数据的总长度
     *
     * @return
     */
    public long getTotalLength() {
        // Flags are ignored here: data of 10 bytes with items of 4 and 6 bytes gives 20.
        long length = 0;
        if (data != null) {
            length = data.length;
        }
        for (int i = 0; i < items.size(); i++) {
            length += items.get(i).getData().length;
        }
        return length;
    }

    /**
     * 数据与已标记分项的长度加上偏移；未标记时只返回偏移
     *
     * @param offset
     * @return
     */
    public long computeLength(long offset) {
        // An unflagged block returns the offset unchanged. Otherwise, data of 10 bytes, a flagged
        // 4-byte item, an unflagged 6-byte item and an offset of 100 give 114.
        if (!isFlag()) {
            return offset;
        }

        long length = data.length;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isFlag()) {
                length += items.get(i).getData().length;
            }
        }

        return length + offset;
    }

}
