package com.yf.smart.weloopx.core.model.net.result.statistics;

/**
 * A best record of a statistics answer (best day, week, month or run of days): its dates and
 * count.
 */
public class BestData {

    private String startDate;
    private String endDate;
    /**
     * The record's value over startDate to endDate. It is 0 until set.
     */
    private int count;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
