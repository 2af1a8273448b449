package com.yf.lib.ui.views.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * The chart's value-to-pixel mapping as a {@link ChartRenderer} sees it in
 * {@link ChartRenderer#onLayout}.
 */
public interface ChartLayoutHelper {

    /**
     * Returns new pixel points, one per value, in the same order.
     */
    List<PointF> mapPoints(List<PointF> values);

    /**
     * @return pixels per dp of the screen the chart is on
     */
    float getDensity();

    /**
     * @return the pixel rect the values are mapped onto
     */
    RectF getContentRect();
}
