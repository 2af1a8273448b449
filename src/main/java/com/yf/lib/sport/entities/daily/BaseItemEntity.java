/*
 * Abstract base for time-slotted items that stores an index, a UTC start in seconds and a
 * duration. isInDuration tests a timestamp against that slot, while equality and hashing use only
 * timeIndex.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.util.gson.IsGson;

public abstract class BaseItemEntity extends IsGson {
    /**
     * Package-private, so classes in this package can read and write these fields without the
     * setters.
     */
    long timeIndex;
    int durationInSecond;
    long timestampInSecond;

    public long getTimeIndex() {
        return timeIndex;
    }

    public void setTimeIndex(long timeIndex) {
        this.timeIndex = timeIndex;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    /**
     * @param timestampInSecond UTC时间戳(秒)
     * @return
     */
    public boolean isInDuration(long timestampInSecond) {
        // Half-open range: with timestamp 1000 and duration 60, 1000 to 1059 are inside and 1060
        // is not; a zero duration matches nothing.
        return timestampInSecond >= this.timestampInSecond
                && timestampInSecond < this.timestampInSecond + durationInSecond;
    }

    /**
     * @return UTC时间戳(秒)
     */
    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    /**
     * @param timestampInSecond UTC时间戳(秒)
     */
    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof BaseItemEntity) {
            BaseItemEntity other = (BaseItemEntity) obj;

            // Compares timeIndex only, ignoring duration and timestamp, so two items of different
            // subclasses with the same index are equal.
            return other.getTimeIndex() == this.getTimeIndex();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit index into 32 bits by XOR of its halves, so equal indexes always give
        // equal hashes.
        return (int) (timeIndex ^ (timeIndex >>> 32));
    }
}
