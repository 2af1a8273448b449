package com.yf.lib.ui.views.chart;

import android.graphics.PointF;

import java.util.List;

/**
 * A {@link PointSeries} for chart layers that keep their own points.
 */
public class ChartElement extends PointSeries {

    /**
     * clearPoints and getPoints are other names for clear and getValues.
     */
    public void clearPoints() {
        clear();
    }

    public List<PointF> getPoints() {
        return getValues();
    }
}
