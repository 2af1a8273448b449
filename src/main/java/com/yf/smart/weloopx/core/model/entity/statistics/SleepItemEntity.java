package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * One day of a sleep statistics answer, ordered by its date (yyyy-MM-dd).
 */
public class SleepItemEntity {

    /**
     * Null until set. The yyyy-MM-dd form makes text order match date order.
     */
    private String happenDate;

    public String getHappenDate() {
        return happenDate;
    }
}
