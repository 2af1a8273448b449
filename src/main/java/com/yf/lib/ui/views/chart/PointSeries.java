/*
 * Keeps points in chart values in the order they were added.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of points in chart values.
 */
public class PointSeries {

    private final List<PointF> values = new ArrayList<PointF>();

    public void addPoint(PointF point) {
        values.add(point);
    }

    public void clear() {
        values.clear();
    }

    public List<PointF> getValues() {
        // Returns the live list, not a copy, so a caller's changes reach the series.
        return values;
    }
}
