/*
 * Pairs each week, month and year period with a level code of 2, 3 or 4, plus a flag that marks it
 * as a motion or a sleep statistic.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * 统计类型
 */

public enum StatisticsType {
    MOTION_WEEK(2, true),
    MOTION_MONTH(3, true),
    MOTION_YEAR(4, true),
    SLEEP_WEEK(2, false),
    SLEEP_MONTH(3, false),
    SLEEP_YEAR(4, false);
    private int level;
    private boolean isMotion;

    StatisticsType(int level, boolean isMotion) {
        this.level = level;
        this.isMotion = isMotion;
    }

    public int getLevel() {
        return level;
    }

    public boolean isMotion() {
        return isMotion;
    }
}
