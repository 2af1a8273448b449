/*
 * Holds heart-rate statistics for one anaerobic group (min, max, average, action count, total
 * duration) plus the x and y point lists for its chart, all filled in through setters. compareTo
 * orders instances by startTime, so sorting a list of them puts groups in ascending start-time
 * order.
 */
package com.yf.smart.weloopx.module.sport.entity;

import android.support.annotation.NonNull;

import com.yf.lib.util.gson.IsGson;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 每组的心率统计数据
 */
public class AnaerobicHeartRateGroupEntity extends IsGson implements Serializable,Comparable<AnaerobicHeartRateGroupEntity> {

    private int group;
    /**
     * Starts at positive infinity, and max at negative infinity, so that any real sample compares
     * below or above them. Until setMin or setMax is called, getMin and getMax return these
     * infinities.
     */
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;
    private float average;
    private int actionCount;
    private int totalDurationInSecond;
    private long startTime;
    private List<CurveHelper.PauseItem> pauseItemList;
    private int actionType;
    private List<Long> xDatas;//心率点x轴值
    private List<Integer> yDatas;//心率点y轴值 格式：心率

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public float getAverage() {
        return average;
    }

    /**
     * The int overload widens its argument to float, and both setMax overloads write the same
     * field.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public float getMax() {
        return max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getMin() {
        return min;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public int getActionCount() {
        return actionCount;
    }

    public void setTotalDurationInSecond(int totalDurationInSecond) {
        this.totalDurationInSecond = totalDurationInSecond;
    }

    public int getTotalDurationInSecond() {
        return totalDurationInSecond;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setPauseItemList(List<CurveHelper.PauseItem> pauseItemList) {
        this.pauseItemList = pauseItemList;
    }

    public List<CurveHelper.PauseItem> getPauseItemList() {
        return pauseItemList;
    }

    public void setxDatas(List<Long> xDatas) {
        this.xDatas = xDatas;
    }

    public void setyDatas(List<Integer> yDatas) {
        this.yDatas = yDatas;
    }

    public List<Long> getxDatas() {
        return xDatas;
    }

    public List<Integer> getyDatas() {
        return yDatas;
    }

    @Override
    public int compareTo(@NonNull AnaerobicHeartRateGroupEntity o) {
        // Compares ascending by startTime. Long.compareTo is used instead of subtracting two longs
        // and casting to int, which could overflow and flip the sign. Equal start times compare as
        // 0.
        return Long.valueOf(startTime).compareTo(o.getStartTime());
    }
}
