package com.yf.lib.ui.views.chart;

import android.graphics.PointF;

import java.util.List;

/**
 * The chart's value-to-pixel mapping as a layer sees it in
 * {@link ChartLayer#layout(CoordinateMapper)}.
 */
public interface CoordinateMapper {

    /**
     * Maps src into dst, which may be src itself; a null dst gets a new point.
     */
    PointF map(PointF src, PointF dst);

    /**
     * @return the pixel length of a horizontal span of values
     */
    float mapLength(float length);

    /**
     * The list form of map(): values are in chart units, and the result is in pixels.
     */
    List<PointF> mapPoints(List<PointF> values);
}
