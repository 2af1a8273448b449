/*
 * Statistics reply for sleep over the period kept in the base class. It holds three percentages,
 * an average sleep figure, a score kept as text, a record count and a list of SleepItemEntity
 * records. The percentages are stored separately, and nothing here checks that they add up to any
 * total.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.SleepItemEntity;

import java.util.ArrayList;

/**
 * 功能：睡眠统计
 *
 */
public class NewSleepStatisticsResult extends BaseStatisticsResult {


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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    private int dsPercent = 0;
    private int lsPercent = 0;
    private int wakePercent = 0;
    private int avgSleepTimes = 0;
    /**
     * Kept as a String that defaults to the empty string, unlike the numeric score in
     * UserProfileResult.
     */
    private String score = "";
    private int recordCount = 0;//记录总数
    /**
     * Not initialised, unlike the list in MotionStatisticsResult, so getDataList returns null
     * until setDataList is called; callers must check before iterating.
     */
    private ArrayList<SleepItemEntity> dataList;

    public ArrayList<SleepItemEntity> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<SleepItemEntity> dataList) {
        this.dataList = dataList;
    }

}
