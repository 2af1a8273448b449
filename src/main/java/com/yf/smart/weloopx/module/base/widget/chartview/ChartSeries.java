/*
 * Holds one chart series: data points, optional segments, markers and range bounds in data units,
 * plus style flags and colours. applyTransform maps all of them to screen coordinates through a
 * ChartTransformer and keeps the results in separate fields that ChartRenderer reads. Data must
 * therefore be added before that call, and the mapped lists stay current only until the data
 * changes again.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.graphics.Color;
import android.graphics.PointF;

import com.yf.lib.ui.views.chart.ChartDataItem;
import com.yf.lib.ui.views.chart.ChartTransformer;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {

    protected float shadowDx = -1;

    /**
     * -1 means unset; getShadowRadius then falls back to half the line width, e.g. 2.5 for the
     * default width of 5.
     */
    protected float shadowRadius = -1;

    private boolean visible = true;

    private boolean rounded = false;

    private boolean stepped = false;

    private List<PointF> rawPoints;
    private List<PointF> transformedPoints;
    private int shadowColor = 0xFF707070;

    private boolean filled = false;

    private boolean enabled = true;

    private int gradientStart = 0xFFFFF2F2;
    private int gradientEnd = Color.WHITE;
    private int gradientMid = Color.WHITE;

    private boolean gradientEnabled;

    private int tag;

    private boolean selected = false;

    private float padding;

    private boolean hasRange = false;
    /**
     * Range bounds stored as x values with y 0; they are filled by setRange and mapped only while
     * hasRange is true.
     */
    private List<PointF> rangeStarts = new ArrayList<PointF>();
    private List<PointF> rangeEnds = new ArrayList<PointF>();

    private List<PointF> rangeStartPoints;
    private List<PointF> rangeEndPoints;

    private List<PointF> mappedPoints;

    private List<PointF> points = new ArrayList<PointF>();
    private List<PointF> markers = new ArrayList<PointF>();

    private List<PointF> markersMapped;

    private List<List<PointF>> pointSegments = new ArrayList<List<PointF>>();

    private List<List<PointF>> mappedSegments;
    private List<List<PointF>> segments;

    /**
     * Receives the items produced by toDisplayPoints; after applyTransform it holds only segment
     * items, because it is cleared after the main points are converted.
     */
    private List<ChartDataItem> dataItems = new ArrayList<ChartDataItem>();

    protected float lineWidth = 5;

    protected int[] colors;

    public void setRawPoints(List<PointF> rawPoints) {
        this.rawPoints = rawPoints;
    }

    public List<PointF> getRawPoints() {
        return rawPoints;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * Markers, points and segments are mapped on every call, range lists only when hasRange is
     * set, and rawPoints is replaced by its own mapped form. Stepped series use the mapped points
     * as they are, while other series go through toDisplayPoints with the line width. Each segment
     * is converted separately against its raw points, and the items it yields are collected into
     * dataItems.
     */
    public void applyTransform(ChartTransformer transformer) {
        markersMapped = transformer.mapPoints(markers);
        mappedPoints = transformer.mapPoints(points);
        mappedSegments = transformer.mapSegments(pointSegments);
        if (hasRange) {
            rangeStartPoints = transformer.mapPoints(rangeStarts);
            rangeEndPoints = transformer.mapPoints(rangeEnds);
        }
        if (rawPoints != null) {
            rawPoints = transformer.mapPoints(rawPoints);
        }
        if (stepped) {
            transformedPoints = mappedPoints;
        } else {
            transformedPoints = transformer.toDisplayPoints(mappedPoints, lineWidth,
                    dataItems, points);
        }
        dataItems.clear();
        if (mappedSegments != null && !mappedSegments.isEmpty()) {
            segments = new ArrayList<List<PointF>>();
            List<PointF> rawSegment;
            List<PointF> mappedSegment;
            List<ChartDataItem> segmentItems;
            for (int i = 0; i < mappedSegments.size(); ++i) {
                mappedSegment = mappedSegments.get(i);
                rawSegment = pointSegments.get(i);
                segmentItems = new ArrayList<ChartDataItem>();
                segments.add(transformer.toDisplayPoints(mappedSegment, lineWidth,
                        segmentItems, rawSegment));
                dataItems.addAll(segmentItems);
            }
        }
    }

    public List<PointF> getTransformedPoints() {
        return transformedPoints;
    }

    public void addPoint(PointF pt) {
        points.add(pt);
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowRadius() {
        if (shadowRadius == -1) {
            return lineWidth / 2f;
        } else {
            return shadowRadius;
        }
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void clearPoints() {
        points.clear();
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    public void setGradientStart(int gradientStart) {
        this.gradientStart = gradientStart;
    }

    public int getGradientStart() {
        return gradientStart;
    }

    public void setGradientEnd(int gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    public int getGradientEnd() {
        return gradientEnd;
    }

    public void setGradientMid(int gradientMid) {
        this.gradientMid = gradientMid;
    }

    public int getGradientMid() {
        return gradientMid;
    }

    public boolean isStepped() {
        return stepped;
    }

    public void setStepped(boolean stepped) {
        this.stepped = stepped;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTransformedPoints(List<PointF> list) {
        this.transformedPoints = list;
    }

    /**
     * Segments accumulate across calls; clearPoints empties only the main point list.
     */
    public void addSegment(List<PointF> segmentPoints) {
        pointSegments.add(segmentPoints);
    }

    public List<List<PointF>> getSegments() {
        return segments;
    }

    /**
     * Pairs starts[i] with ends[i], so ends must be at least as long as starts. hasRange becomes
     * true even when either array is null; the lists are then empty and the renderer shades the
     * whole span of the series.
     */
    public void setRange(float[] starts, float[] ends) {
        rangeStarts.clear();
        rangeEnds.clear();
        if (starts != null && ends != null) {
            for (int i = 0; i < starts.length; ++i) {
                rangeStarts.add(new PointF(starts[i], 0f));
                rangeEnds.add(new PointF(ends[i], 0f));
            }
        }
        hasRange = true;
    }

    public List<PointF> getRangeStartPoints() {
        return rangeStartPoints;
    }

    public List<PointF> getRangeEndPoints() {
        return rangeEndPoints;
    }

    public boolean hasRange() {
        return hasRange;
    }

    /**
     * Replaces the marker list, which is mapped on the next applyTransform.
     */
    public void setMarkers(List<PointF> markers) {
        this.markers = markers;
    }

    public List<PointF> getMarkersMapped() {
        return markersMapped;
    }
}
