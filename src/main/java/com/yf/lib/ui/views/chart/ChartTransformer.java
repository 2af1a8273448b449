package com.yf.lib.ui.views.chart;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps chart values to view pixels. The viewport is a rect of values: its left and right values
 * land on the content rect's left and right edges, its top value on the content's top edge and
 * its bottom value on the bottom edge. A viewport whose top is greater than its bottom puts larger
 * values higher on screen. Call {@link #update()} after changing either rect.
 */
public class ChartTransformer implements ChartTransform, ChartArea, CoordinateMapper,
        ChartLayoutHelper, DrawContext {

    private final RectF contentRect = new RectF();
    private final RectF viewport = new RectF();
    // pixels per value unit; scaleY is negative when the viewport's top is above its bottom
    private float scaleX;
    private float scaleY;
    private final float density;

    public ChartTransformer() {
        // The density comes from the system resources and is fixed at construction, so
        // ScreenAdapter.adapt does not change it.
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    public void setContentRect(RectF rect) {
        contentRect.set(rect);
    }

    @Override
    public RectF getContentRect() {
        // This is the live rect, not a copy. Changing it moves mapped points, and scaleX and
        // scaleY stay stale until update().
        return contentRect;
    }

    public void setViewport(RectF rect) {
        viewport.set(rect);
    }

    public void update() {
        // A zero-width viewport gives a scale of 0, so every point lands on the left edge instead
        // of at infinity. For example, 300 pixels over values 0 to 60 gives 5 pixels per unit.
        scaleX = viewport.width() == 0 ? 0 : contentRect.width() / viewport.width();
        // RectF.height() is bottom minus top. A viewport with top 100 and bottom 0 over 200 pixels
        // gives -2, so 100 maps to the content's top edge and 0 to its bottom edge.
        scaleY = viewport.height() == 0 ? 0 : contentRect.height() / viewport.height();
    }

    @Override
    public PointF mapPoint(PointF src, PointF dst) {
        if (dst == null) {
            dst = new PointF();
        }
        // Both coordinates of src are read before dst is set, so dst may be src.
        dst.set(contentRect.left + (src.x - viewport.left) * scaleX,
                contentRect.top + (src.y - viewport.top) * scaleY);
        return dst;
    }

    @Override
    public PointF map(PointF src, PointF dst) {
        return mapPoint(src, dst);
    }

    @Override
    public List<PointF> mapPoints(List<PointF> values) {
        // A null list gives an empty list.
        List<PointF> points = new ArrayList<PointF>();
        if (values != null) {
            for (PointF value : values) {
                points.add(mapPoint(value, null));
            }
        }
        return points;
    }

    public List<List<PointF>> mapSegments(List<List<PointF>> segments) {
        List<List<PointF>> mapped = new ArrayList<List<PointF>>();
        if (segments != null) {
            for (List<PointF> segment : segments) {
                mapped.add(mapPoints(segment));
            }
        }
        return mapped;
    }

    /**
     * Turns mapped points into the points a line series is drawn through: x is taken from the
     * content's left edge, and y is kept half a line width inside the content's top and bottom so
     * the stroke is not cut off. Each point is also recorded in items with the value it came from.
     */
    public List<PointF> toDisplayPoints(List<PointF> mapped, float lineWidth,
                                        List<ChartDataItem> items, List<PointF> values) {
        List<PointF> display = new ArrayList<PointF>();
        // The centre is taken when the line is thicker than the content, which keeps top at or
        // above bottom. Content from 0 to 200 with a 10-pixel line keeps y between 5 and 195.
        float top = Math.min(contentRect.top + lineWidth / 2, contentRect.centerY());
        float bottom = Math.max(contentRect.bottom - lineWidth / 2, contentRect.centerY());
        for (int i = 0; i < mapped.size(); i++) {
            PointF point = mapped.get(i);
            PointF shown = new PointF(point.x - contentRect.left,
                    Math.max(top, Math.min(bottom, point.y)));
            display.add(shown);
            // Items are appended, never cleared, and only for indexes that have a matching value.
            if (items != null && values != null && i < values.size()) {
                items.add(new ChartDataItem(values.get(i), shown));
            }
        }
        return display;
    }

    @Override
    public float mapWidth(float width) {
        // The absolute value keeps the width positive when the viewport runs right to left.
        return Math.abs(width * scaleX);
    }

    @Override
    public float mapLength(float length) {
        return mapWidth(length);
    }

    @Override
    public float getScale() {
        // This is the screen density, not scaleX or scaleY.
        return density;
    }

    @Override
    public float getDensity() {
        return density;
    }

    @Override
    public RectF getBounds() {
        return contentRect;
    }

    @Override
    public RectF getDrawRect() {
        return contentRect;
    }
}
