/*
 * Holds one set of historical best-record values for a date range: the single best day and its
 * step count, the best week's bounds and step count, and a continuous run of days with its start,
 * end and length. It is a plain mutable holder with no logic, and getters return exactly what the
 * last setter stored. No field is checked against another, so start and end dates stay consistent
 * only if whoever fills the object keeps them so.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * 历史最佳记录数据
 */

public class StatisticsBestRecordEntity {
    /**
     * Defaults to 2, the level StatisticsType gives its week constants.
     */
    private int dateLevel = 2;
    /**
     * The date strings start empty rather than null, so their getters return non-null values until
     * a setter is passed null.
     */
    private String happenStartDate = "";
    private String happenEndDate = "";
    private String bestDayDate = "";
    /**
     * Counts start at zero, so a fresh instance reads as a record with no steps and no streak.
     */
    private int bestDayStepCount = 0;
    private String bestWeekStartDate = "";
    private String bestWeekEndDate = "";
    private int bestWeekStepCount = 0;
    private String continuousStartDate = "";
    private String continuousEndDate = "";
    private int continuousDayCount = 0;


    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

    public String getHappenStartDate() {
        return happenStartDate;
    }

    public void setHappenStartDate(String happenStartDate) {
        this.happenStartDate = happenStartDate;
    }

    public String getHappenEndDate() {
        return happenEndDate;
    }

    public void setHappenEndDate(String happenEndDate) {
        this.happenEndDate = happenEndDate;
    }

    public String getBestDayDate() {
        return bestDayDate;
    }

    public void setBestDayDate(String bestDayDate) {
        this.bestDayDate = bestDayDate;
    }

    public int getBestDayStepCount() {
        return bestDayStepCount;
    }

    public void setBestDayStepCount(int bestDayStepCount) {
        this.bestDayStepCount = bestDayStepCount;
    }

    public String getBestWeekStartDate() {
        return bestWeekStartDate;
    }

    public void setBestWeekStartDate(String bestWeekStartDate) {
        this.bestWeekStartDate = bestWeekStartDate;
    }

    public String getBestWeekEndDate() {
        return bestWeekEndDate;
    }

    public void setBestWeekEndDate(String bestWeekEndDate) {
        this.bestWeekEndDate = bestWeekEndDate;
    }

    public int getBestWeekStepCount() {
        return bestWeekStepCount;
    }

    public void setBestWeekStepCount(int bestWeekStepCount) {
        this.bestWeekStepCount = bestWeekStepCount;
    }

    public String getContinuousStartDate() {
        return continuousStartDate;
    }

    public void setContinuousStartDate(String continuousStartDate) {
        this.continuousStartDate = continuousStartDate;
    }

    public String getContinuousEndDate() {
        return continuousEndDate;
    }

    public void setContinuousEndDate(String continuousEndDate) {
        this.continuousEndDate = continuousEndDate;
    }

    public int getContinuousDayCount() {
        return continuousDayCount;
    }

    public void setContinuousDayCount(int continuousDayCount) {
        this.continuousDayCount = continuousDayCount;
    }
}
