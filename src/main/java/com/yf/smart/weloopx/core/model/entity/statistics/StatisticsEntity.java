/*
 * Aggregates one statistics period: its first and end dates, day count and level, flags for
 * validity and local origin, a list of motion items, one motion-detail object, a step total,
 * counts of days in four grades, and a list of sleep score items. Setters store the passed
 * references directly and getters hand the same objects back. A caller that edits a returned list
 * or detail object therefore changes this entity.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计数据
 */

public class StatisticsEntity extends IsGson {
    private String firstDate = "";
    private String endDate = "";
    private int numberOfDay = 0;
    private int dateLevel = 0; // 2:周,3:月,4:年
    private boolean isEffective = false;
    /**
     * A new instance counts as local and not effective until setLocal or setEffective is called.
     */
    private boolean isLocal = true;
    /**
     * The motion list and detail object are created with the instance, so their getters return
     * non-null values unless a setter is given null.
     */
    private List<MotionItemEntity> motionItemList = new ArrayList<>();
    private StatisticsMotionDetailEntity motionDetailEntity = new StatisticsMotionDetailEntity();
    private int steps = 0;
    /**
     * The four grade counters are independent, and nothing here keeps their sum equal to
     * numberOfDay.
     */
    private int bestDay = 0;
    private int goodDay = 0;
    private int normalDay = 0;
    private int poorDay = 0;

    /**
     * Unlike the motion fields, this list is not initialized, so getScoreDetail returns null until
     * setScoreDetail is called. It is declared as ArrayList, so the setter accepts no other List
     * type.
     */
    private ArrayList<StatisticsSleepItemEntity> scoreDetail;

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    public ArrayList<StatisticsSleepItemEntity> getScoreDetail() {
        return scoreDetail;
    }

    public void setScoreDetail(ArrayList<StatisticsSleepItemEntity> scoreDetail) {
        this.scoreDetail = scoreDetail;
    }

    public void setBestDay(int bestDay) {
        this.bestDay = bestDay;
    }

    public int getBestDay() {
        return bestDay;
    }

    public void setGoodDay(int goodDay) {
        this.goodDay = goodDay;
    }

    public int getGoodDay() {
        return goodDay;
    }

    public void setNormalDay(int normalDay) {
        this.normalDay = normalDay;
    }

    public int getNormalDay() {
        return normalDay;
    }

    public void setPoorDay(int poorDay) {
        this.poorDay = poorDay;
    }

    public int getPoorDay() {
        return poorDay;
    }

    public List<MotionItemEntity> getMotionItemList() {
        return motionItemList;
    }

    public void setMotionItemList(List<MotionItemEntity> motionItemList) {
        this.motionItemList = motionItemList;
    }

    public StatisticsMotionDetailEntity getMotionDetailEntity() {
        return motionDetailEntity;
    }

    public void setMotionDetailEntity(StatisticsMotionDetailEntity motionDetailEntity) {
        this.motionDetailEntity = motionDetailEntity;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getNumberOfDay() {
        return numberOfDay;
    }

    public void setNumberOfDay(int numberOfDay) {
        this.numberOfDay = numberOfDay;
    }

    public void setEffective(boolean effective) {
        isEffective = effective;
    }

    public boolean isEffective() {
        return isEffective;
    }

    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
