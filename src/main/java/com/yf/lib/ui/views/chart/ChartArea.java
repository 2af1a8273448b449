package com.yf.lib.ui.views.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * The chart's value-to-pixel mapping as a layer sees it in {@link ChartLayer#layout(ChartArea)}.
 */
public interface ChartArea {

    /**
     * Maps src into dst, which may be src itself; a null dst gets a new point.
     */
    PointF mapPoint(PointF src, PointF dst);

    /**
     * @return the pixel width of a horizontal span of values
     */
    float mapWidth(float width);

    /**
     * Returns one new pixel point per value, in the same order; the values themselves are not
     * changed.
     */
    List<PointF> mapPoints(List<PointF> values);

    /**
     * @return the pixel rect the values are mapped onto
     */
    RectF getBounds();
}
