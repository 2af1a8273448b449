/*
 * Read-only server result holding per-day motion items and an int maxHighValue. Neither field has
 * a setter, so nothing in this class assigns them.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;

import java.util.List;

public class CalorieStatisticsResult extends ServerResult {
    private int maxHighValue;
    private List<MotionItemEntity> days;

    public int getMaxHighValue() {
        return maxHighValue;
    }

    public List<MotionItemEntity> getDays() {
        return days;
    }
}
