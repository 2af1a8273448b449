/*
 * Shared base for statistics replies: it adds a date level, start and end dates, four BestData
 * records and a chart maximum to ServerResult, and subclasses add their own totals and item lists.
 * Every field starts with a non-null value, so a reply that leaves some of them out still reads as
 * empty strings, empty BestData objects or zero rather than null.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/**
 * 基本统计
 *
 */
public class BaseStatisticsResult extends ServerResult {

    /**
     * Defaults to 2 when no value is set; the setter stores any int without a range check.
     */
    private int dateLevel = 2;// 周 月 年

    private String startDate = "";

    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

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

    public BestData getBestDay() {
        return bestDay;
    }

    public void setBestDay(BestData bestDay) {
        this.bestDay = bestDay;
    }

    public BestData getBestWeek() {
        return bestWeek;
    }

    public void setBestWeek(BestData bestWeek) {
        this.bestWeek = bestWeek;
    }

    public BestData getBestMonth() {
        return bestMonth;
    }

    public void setBestMonth(BestData bestMonth) {
        this.bestMonth = bestMonth;
    }

    public BestData getContinuousDays() {
        return continuousDays;
    }

    public void setContinuousDays(BestData continuousDays) {
        this.continuousDays = continuousDays;
    }

    private String endDate = "";

    /**
     * Created up front so getBestDay, getBestWeek, getBestMonth and getContinuousDays return an
     * object rather than null, unless a setter is given null.
     */
    private BestData bestDay = new BestData();
    private BestData bestWeek = new BestData();
    private BestData bestMonth = new BestData();
    private BestData continuousDays = new BestData();


    /**
     * 获取MaxHighValue
     *
     * @return
     */
    public int getMaxHighValue() {
        return maxHighValue;
    }

    /**
     * 设置MaxHighValue
     *
     * @param maxHighValue
     */
    public void setMaxHighValue(int maxHighValue) {
        this.maxHighValue = maxHighValue;
    }

    private int maxHighValue = 0;// 用于柱状图
}
