/*
 * Stores one integer rate per day, with the last entry anchored at endTimestamp in seconds,
 * alongside a user id. getRateByTimestampMs finds the entry for a millisecond time, and
 * getStartTimestamp derives the span's start from the array length. add combines two entities into
 * one array that covers both day ranges.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import java.util.Arrays;

public class StandardRateEntity {

    public static final String MY_KEY = "standard_rate";

    private static final int SECONDS_OF_DAY = 86400;

    private long endTimestamp;

    /**
     * The array starts empty, so lookups return 0 and getStartTimestamp equals endTimestamp until
     * rates are set.
     */
    private int[] standardRate = new int[0];

    private String userId;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(endTimestamp).append(", ");
        sb.append(userId).append(", ");
        sb.append(Arrays.toString(standardRate)).append("}");
        return sb.toString();
    }

    public String getUsrId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public int[] getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int[] standardRate) {
        this.standardRate = standardRate;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long timestampInSec) {
        this.endTimestamp = timestampInSec;
    }

    public int getRateByTimestampMs(long timestampInMs) {
        if (standardRate == null || standardRate.length == 0) {
            return 0;
        }
        long timestampInSec = timestampInMs / 1000;
        // subSec is the number of seconds from the timestamp up to endTimestamp + 86399. A later
        // time gives a negative value and returns 0.
        long subSec = endTimestamp + SECONDS_OF_DAY - 1 - timestampInSec;
        if (subSec < 0) {
            return 0;
        }

        // Each full day in subSec steps one entry back from the last one. With three entries, a
        // time 10 s after endTimestamp gives index 2, a time 10 s before gives index 1, and times
        // before the first entry give 0.
        int index = standardRate.length - (int) (subSec / SECONDS_OF_DAY) - 1;
        if (index >= 0 && index < standardRate.length) {
            return standardRate[index];
        }
        return 0;
    }

    public long getStartTimestamp() {
        return endTimestamp - SECONDS_OF_DAY * standardRate.length;
    }

    public void add(StandardRateEntity standardRateEntity) {
        if (standardRateEntity.endTimestamp <= 0) {
            return;
        }

        // An argument without a positive end time was already ignored. If this entity has no end
        // time yet, the argument's range is the starting point, and the result then spans from the
        // earlier start to the later end.
        long startTimestamp = this.endTimestamp > 0 ? getStartTimestamp() : standardRateEntity.getStartTimestamp();
        long endTimestamp = this.endTimestamp > 0 ? this.endTimestamp : standardRateEntity.endTimestamp;
        if (startTimestamp > standardRateEntity.getStartTimestamp()) {
            startTimestamp = standardRateEntity.getStartTimestamp();
        }
        if (endTimestamp < standardRateEntity.endTimestamp) {
            endTimestamp = standardRateEntity.endTimestamp;
        }

        // Both arrays are copied into the combined one at their day offsets. The argument is
        // copied second, so on days both cover, its value wins: this entity ending at E with two
        // days plus an argument ending one day later with two days gives three days, and the
        // middle day comes from the argument.
        int[] newStandardRate = new int[(int) ((endTimestamp - startTimestamp) / SECONDS_OF_DAY)];
        if (this.standardRate != null && this.standardRate.length > 0) {
            System.arraycopy(this.standardRate, 0, newStandardRate, (int) ((this.getStartTimestamp() - startTimestamp) / SECONDS_OF_DAY), this.standardRate.length);
        }
        if (standardRateEntity.standardRate != null && standardRateEntity.standardRate.length > 0) {
            System.arraycopy(standardRateEntity.standardRate, 0, newStandardRate, (int) ((standardRateEntity.getStartTimestamp() - startTimestamp) / SECONDS_OF_DAY), standardRateEntity.standardRate.length);
        }
        this.standardRate = newStandardRate;
        this.endTimestamp = endTimestamp;
    }
}
