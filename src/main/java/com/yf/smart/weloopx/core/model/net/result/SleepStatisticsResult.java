/*
 * Read-only server result of per-day sleep items. getMaxSleepMinutes returns the field
 * maxHighValue, so the field name and the getter name differ.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.statistics.SleepItemEntity;

import java.util.List;

public class SleepStatisticsResult extends ServerResult {
    private int maxHighValue;
    private List<SleepItemEntity> days;

    public int getMaxSleepMinutes() {
        return maxHighValue;
    }

    public List<SleepItemEntity> getDays() {
        return days;
    }
}
