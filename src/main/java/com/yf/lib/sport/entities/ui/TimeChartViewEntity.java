/*
 * Backs a line chart with parallel x and y arrays, an average and cached y bounds. The min and max
 * start at positive and negative infinity as "not yet computed" markers; setyData, setyItem and
 * the lazy getters widen them, and reset() puts the markers back. The average is only stored,
 * never computed here.
 */
package com.yf.lib.sport.entities.ui;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 为折线图而服务的实体类
 */
public class TimeChartViewEntity implements Serializable {
    private long[] xData;
    private float[] yData;
    private float average;
    /**
     * Positive infinity means no minimum has been found yet; getMin() rescans yData while it
     * holds.
     */
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;

    public long[] getxData() {
        return xData;
    }

    public void setxData(long[] xData) {
        this.xData = xData;
    }

    public float[] getyData() {
        return yData;
    }

    public void setyData(float[] yData) {
        this.yData = yData;
        // A null or empty array restores both markers, so the next getter call will rescan.
        if (yData == null || yData.length <= 0) {
            min = Float.POSITIVE_INFINITY;
            max = Float.NEGATIVE_INFINITY;
            return;
        }
        // Compares against the current bounds without clearing them first, so bounds from earlier
        // data or setMin/setMax remain unless reset() ran before.
        for (float v : yData) {
            if (min > v) min = v;
            if (max < v) max = v;
        }
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getMin() {
        // Scans lazily only while the marker is still set, for example yData {3, 1, 2} yields 1.
        if (min >= Float.POSITIVE_INFINITY)
            for (float v : yData) {
                if (min > v) min = v;
                if (max < v) max = v;
            }
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        // Same lazy scan as getMin(), but triggered by the negative-infinity marker; both bounds
        // update together.
        if (max <= Float.NEGATIVE_INFINITY)
            for (float v : yData) {
                if (min > v) min = v;
                if (max < v) max = v;
            }
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    /**
     * Bounds only widen here: overwriting the current minimum with a larger value leaves min
     * unchanged. The array must already exist with the index in range.
     */
    public void setyItem(int index, float data) {
        yData[index] = data;
        if (min > data) min = data;
        if (max < data) max = data;
    }

    public void setxItem(int index, long data) {
        xData[index] = data;
    }

    @Override
    public String toString() {
        return "TimeChartViewEntity{" +
               "xData=" + Arrays.toString(xData) +
               ", yData=" + Arrays.toString(yData) +
               ", average=" + average +
               ", min=" + min +
               ", max=" + max +
               '}';
    }

    /**
     * Clears only the cached bounds; the arrays and the average stay as they are.
     */
    public void reset() {
        min = Float.POSITIVE_INFINITY;
        max = Float.NEGATIVE_INFINITY;
    }
}
