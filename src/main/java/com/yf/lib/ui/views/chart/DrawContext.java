package com.yf.lib.ui.views.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * The chart's value-to-pixel mapping as a {@link ChartComponent} sees it in
 * {@link ChartComponent#prepare}.
 */
public interface DrawContext {

    /**
     * @return pixels per dp of the screen the chart is on, for text sizes and stroke widths
     */
    float getScale();

    /**
     * The list form of mapPoint(): values are in chart units, and the result is in pixels inside
     * getDrawRect().
     */
    List<PointF> mapPoints(List<PointF> values);

    /**
     * Maps src into dst, which may be src itself; a null dst gets a new point.
     */
    PointF mapPoint(PointF src, PointF dst);

    /**
     * @return the pixel rect the values are mapped onto
     */
    RectF getDrawRect();
}
