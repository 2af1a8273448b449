/*
 * Holds a sleep summary for one period: the integer shares dsPercent, lsPercent and wakePercent,
 * average sleep times, a sleep score kept as text, and the period's start and end dates. It only
 * stores values and does no checks between fields.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * 睡眠详情
 */

public class StatisticsSleepDetailEntity {
    private int dateLevel = 2;
    /**
     * The three percentages are separate ints. Nothing here makes them add up to 100 or keeps each
     * one within 0 to 100.
     */
    private int dsPercent = 0;
    private int lsPercent = 0;
    private int wakePercent = 0;
    private int avgSleepTimes = 0;
    /**
     * The score is a String that starts empty, unlike the float score in
     * StatisticsSleepItemEntity, and it is not parsed or checked here.
     */
    private String sleepScore = "";
    private String happenStartDate = "";
    private String happenEndDate = "";


    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

    public int getDsPercent() {
        return dsPercent;
    }

    public void setDsPercent(int dsPercent) {
        this.dsPercent = dsPercent;
    }

    public int getLsPercent() {
        return lsPercent;
    }

    public void setLsPercent(int lsPercent) {
        this.lsPercent = lsPercent;
    }

    public int getWakePercent() {
        return wakePercent;
    }

    public void setWakePercent(int wakePercent) {
        this.wakePercent = wakePercent;
    }

    public int getAvgSleepTimes() {
        return avgSleepTimes;
    }

    public void setAvgSleepTimes(int avgSleepTimes) {
        this.avgSleepTimes = avgSleepTimes;
    }

    public String getSleepScore() {
        return sleepScore;
    }

    public void setSleepScore(String sleepScore) {
        this.sleepScore = sleepScore;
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
}
