/*
 * Holds one day's steps, calories, distance and goal. The goal is stored in targetValue, exposed
 * as getGoal and setGoal, and printed by toString under its field name. clone relies on
 * Object.clone to copy every field. All fields are primitives or a String, so the copy shares no
 * mutable state with the original.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * <p/>
 * 卡路里条目实体
 */
public class CalorieItemEntity implements Cloneable {


    /**
     * 日期
     */
    private String happenDate;
    /**
     * 步数
     */
    private int stepCount;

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
     * Public so that other classes can call it. Because the class implements Cloneable,
     * super.clone does not throw here.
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


    @Override
    public String toString() {
        return this.happenDate + ": " + "stepCount=" + this.stepCount + ", calorie=" + this.calorie + ", targetValue=" + this.targetValue + ", distance=" + this.distance;
    }
}
