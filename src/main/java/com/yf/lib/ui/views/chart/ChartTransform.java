package com.yf.lib.ui.views.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * The chart's value-to-pixel mapping as a layer sees it in {@link ChartLayer#onTransformChanged}.
 */
public interface ChartTransform {

    /**
     * @return new points in view pixels; the given points are left as they are
     */
    List<PointF> mapPoints(List<PointF> values);

    /**
     * @return pixels per dp of the screen the chart is on, for text sizes and stroke widths
     */
    float getScale();

    /**
     * @return the rect, in view pixels, that the chart's value rect is mapped onto
     */
    RectF getContentRect();
}
