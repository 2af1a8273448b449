/*
 * Holds heart-rate figures for one display: a list of HeartRateEntity samples, two float arrays
 * named for x and y data, and an integer average, minimum and maximum. Nothing is computed here;
 * each setter stores its value and the matching getter returns it unchanged, so callers both fill
 * and read it.
 */
package com.yf.smart.weloopx.module.goal.entity;

import com.yf.lib.sport.entities.daily.HeartRateEntity;

import java.util.Arrays;
import java.util.List;

public class HeartRateStats {
    private List<HeartRateEntity> heartRateEntities;

    /**
     * Setters keep the caller's array reference rather than a copy, so later edits to that array
     * show through getXData, getYData and toString.
     */
    private float[] xData;

    private float[] yData;

    /**
     * All three stay 0 until set, and nothing ties them to the contents of heartRateEntities.
     */
    private int heartRateAverage,heartRateMin,heartRateMax;

    public float[] getXData() {
        return xData;
    }

    public void setXData(float[] xData) {
        this.xData = xData;
    }

    public float[] getYData() {
        return yData;
    }

    public void setYData(float[] yData) {
        this.yData = yData;
    }

    public List<HeartRateEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    public int getHeartRateAverage() {
        return heartRateAverage;
    }

    public void setHeartRateAverage(int heartRateAverage) {
        this.heartRateAverage = heartRateAverage;
    }

    public int getHeartRateMin() {
        return heartRateMin;
    }

    public void setHeartRateMin(int heartRateMin) {
        this.heartRateMin = heartRateMin;
    }

    public int getHeartRateMax() {
        return heartRateMax;
    }

    public void setHeartRateMax(int heartRateMax) {
        this.heartRateMax = heartRateMax;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array elements, and a null array prints as "null".
        return "DynamicHeartRateViewEntity{" +
                "heartRateEntities=" + heartRateEntities +
                ", xData=" + Arrays.toString(xData) +
                ", yData=" + Arrays.toString(yData) +
                ", heartRateAverage=" + heartRateAverage +
                ", heartRateMin=" + heartRateMin +
                ", heartRateMax=" + heartRateMax +
                '}';
    }
}
