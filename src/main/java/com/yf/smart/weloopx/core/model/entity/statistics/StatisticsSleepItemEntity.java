/*
 * Stores one sleep score entry: best and total sleep times, a float score and its date. Entries
 * can be cloned and sorted by date.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import android.support.annotation.NonNull;

/**
 * 睡眠评分
 */

public class StatisticsSleepItemEntity implements Cloneable, Comparable<StatisticsSleepItemEntity> {
    private int sleepBestTime = 0;
    private int sleepTotalTime = 0;
    private float score = 0;
    private String happenDate;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a shallow copy; the fields are primitives or an immutable String, so the copy
        // shares no mutable state with the original.
        return super.clone();
    }

    public void setSleepTotalTime(int sleepTotalTime) {
        this.sleepTotalTime = sleepTotalTime;
    }

    public int getSleepTotalTime() {
        return sleepTotalTime;
    }

    public int getSleepBestTime() {
        return sleepBestTime;
    }

    public void setSleepBestTime(int sleepBestTime) {
        this.sleepBestTime = sleepBestTime;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public String getHappenDate() {
        return happenDate;
    }

    //排序
    @Override
    public int compareTo(@NonNull StatisticsSleepItemEntity statisticsSleepScoreEntity) {
        // Orders by happenDate text, which starts null, so both entries need it set or a
        // NullPointerException is thrown. Text order matches date order only for dates of the same
        // width; for example, "9" sorts after "10".
        return getHappenDate().compareTo(statisticsSleepScoreEntity.getHappenDate());
    }
}
