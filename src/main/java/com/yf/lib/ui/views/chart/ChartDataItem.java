package com.yf.lib.ui.views.chart;

import android.graphics.PointF;

/**
 * One point of a series: its value and where {@link ChartTransformer#toDisplayPoints} put it.
 */
public class ChartDataItem {

    public final PointF value;

    /**
     * Pixel x is measured from the content's left edge and y is clamped inside the stroke margin.
     * This is the same object as in the list that toDisplayPoints returns.
     */
    public final PointF position;

    public ChartDataItem(PointF value, PointF position) {
        this.value = value;
        this.position = position;
    }
}
