/*
 * Holds one day's motion figures (steps, calories, distance, goal and an effective flag) on top of
 * the fields inherited from ServerResult, and can be copied and sorted. happenDate defaults to ""
 * and stepCount to 0, and the one-argument constructor sets only the date. compareTo orders items
 * by the happenDate string, so sorting puts dates in ascending order only when all dates share one
 * fixed-width format.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.io.Serializable;

/**
 * <p/>
 * 运动条目实体
 */
public class MotionItemEntity extends ServerResult implements Serializable, Cloneable, Comparable<MotionItemEntity> {

    /**
     * 日期
     */
    private String happenDate = "";
    /**
     * 步数
     */
    private int stepCount = 0;

    /**
     * 卡路里
     */
    private double calorie;

    /**
     * 目标值
     */
    private double targetValue;
    /**
     * 距离
     */
    private double distance;

    /**
     * 是否有效
     */
    private boolean isEffective;


    public MotionItemEntity() {
    }


    public MotionItemEntity(String dt) {
        this.happenDate = dt;
    }

    /**
     * Object.clone copies every field shallowly, including the fields inherited from ServerResult.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getStepCount() {
        return stepCount;
    }

    public double getDistance() {
        return distance;
    }

    public double getCalorie() {
        return calorie;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public double getGoal() {
        return targetValue;
    }


    public void setHappenDate(String dt) {
        this.happenDate = dt;
    }

    public void setStepCount(int st) {
        this.stepCount = st;
    }

    public void setCalorie(double cal) {
        this.calorie = cal;
    }

    public void setGoal(double value) {
        this.targetValue = value;
    }

    public void setDistance(double dis) {
        this.distance = dis;
    }

    /**
     * Stored in isEffective. toString leaves this flag out.
     */
    public void setEffective(boolean isEffective) {
        this.isEffective = isEffective;
    }

    public boolean isEffective() {
        return isEffective;
    }


    @Override
    public String toString() {
        return this.happenDate + ": " + "stepCount=" + this.stepCount + ", calorie=" + this.calorie + ", targetValue=" + this.targetValue + ", distance=" + this.distance;
    }


    /**
     * Compares the strings character by character, so both items need a non-null happenDate. A
     * date written without zero padding can sort out of calendar order.
     */
    @Override
    public int compareTo(MotionItemEntity o) {
        // 日期小的排在前面
        return this.getHappenDate().compareTo(o.getHappenDate());

    }


}
