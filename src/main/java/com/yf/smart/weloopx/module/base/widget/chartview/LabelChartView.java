/*
 * Builds a chart view from six layered elements (Y axis, X axis, line layer, bar layer, cursor and
 * marker) that all read one shared bar series. The setters fill the bar series and configure the
 * axes. relayout then hands both series to their layers before the base layout runs. During each
 * element's prepare, points are mapped from data to pixels through the DrawContext, draw paints
 * them, and onTouch lets the cursor or marker follow a drag. The cursor and marker take the bar
 * series' transformed points and the bar layer's stroke width and bottom y in prepare. The X axis
 * reuses the half label spacing computed by the Y axis, together with the outer anchor, unit and
 * unitPosition fields.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.chart.BaseChartView;
import com.yf.lib.ui.views.chart.ChartComponent;
import com.yf.lib.ui.views.chart.ChartElement;
import com.yf.lib.ui.views.chart.DrawContext;
import com.yf.smart.weloopx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class LabelChartView extends BaseChartView {

    /**
     * Y axis element: horizontal grid, left labels with tick marks and optional baseline; its half
     * label spacing also trims the X axis base guide.
     */
    private YAxisElement yAxis;
    private XAxisElement xAxis;
    private ChartView lineView;
    /**
     * Layer that draws barSeries; its bar paint width and bottom y are read back by the marker and
     * the X axis.
     */
    private ChartView barView;

    private CursorElement cursor;
    /**
     * Series written by every point, segment, color, range and marker setter; the cursor and
     * marker read its transformed points in their prepare.
     */
    private ChartSeries barSeries;
    private ChartSeries lineSeries;
    /**
     * Mirrors the last setFilled value; setFilled also pushes it to barSeries.
     */
    private boolean filled;

    /**
     * Text drawn on a second row under the last X label whenever it is not empty.
     */
    private String unit;

    /**
     * Data-coordinate position for the unit; the X axis maps it each prepare and uses only the
     * mapped x.
     */
    private PointF unitPosition;

    /**
     * When not null, drawn as a backdrop behind the selected marker's text together with a
     * highlight line.
     */
    private Bitmap markerIcon;

    /**
     * Data-coordinate point; when set, the X axis base guide stops at its mapped y minus half the
     * Y label spacing instead of at the top.
     */
    private PointF anchor;

    private boolean dashed;
    private MarkerElement marker;
    /**
     * Pixel length of each Y axis tick mark, ending at the view's left padding; Y labels sit a
     * further 6 pixels to its left.
     */
    private int yAxisOffset = 10;
    /**
     * Gates whether setPointsWithLabels passes its texts to the marker element.
     */
    private boolean markersEnabled = false;
    // stroke width of the bars, shared with the marker element
    private float lineWidth = 0;

    public LabelChartView(Context context) {
        this(context, null);
    }

    public LabelChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the elements and both series: the bar series starts hidden with its gradient on, and
     * the line series starts disabled.
     */
    public LabelChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        yAxis = new YAxisElement(context);
        addElement(yAxis);
        xAxis = new XAxisElement(context);
        addElement(xAxis);
        lineView = new ChartView();
        addElement(lineView);
        barView = new ChartView();
        addElement(barView);
        cursor = new CursorElement();
        addElement(cursor);

        marker = new MarkerElement();
        addElement(marker);

        barSeries = new ChartSeries();
        barSeries.setVisible(false);
        barSeries.setGradientEnabled(true);

        lineSeries = new ChartSeries();
        lineSeries.setEnabled(false);

        if (filled) {
            barSeries.setFilled(true);
        }
        // Attributes are read by index: index 0 is an integer array resource of colors, and index
        // 2 is the bar stroke width in pixels, defaulting to 2.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomChart);
        int resId = array.getResourceId(0, 0);
        // A resource id of 0 means no colors were given, so the series keeps its own defaults.
        if (resId != 0)
            setColors(resources.getIntArray(resId));
        setLineWidth(array.getDimension(2, 2));
        // The TypedArray goes back to the system pool here and must not be read after this.
        array.recycle();
    }

    /**
     * Stored in data coordinates and mapped only in the X axis prepare, so the change shows after
     * the next layout.
     */
    public LabelChartView setAnchor(PointF anchor) {
        this.anchor = anchor;
        return this;
    }

    public LabelChartView setRounded(boolean isRound) {
        barSeries.setRounded(isRound);
        lineSeries.setRounded(isRound);
        return this;
    }

    public LabelChartView setMarkerIcon(Bitmap bmp) {
        this.markerIcon = bmp;
        return this;
    }

    public LabelChartView setColors(int[] colors) {
        barSeries.setColors(colors);
        return this;
    }

    public LabelChartView setLineWidth(float width) {
        barSeries.setLineWidth(width);
        return this;
    }

    /**
     * The color is kept as the series tag rather than as one of its gradient colors.
     */
    public void setHistogramColor(int color) {
        barSeries.setTag(color);
    }

    /**
     * Rebuilds the bar points in order and gives the raw x values to the cursor, whose first value
     * becomes the starting cursor position. Null arrays are ignored, and arrays of unequal length
     * fail the assertion before anything changes.
     */
    public LabelChartView setPoints(float[] xValues, float[] yValues) {
        if (xValues == null || yValues == null)
            return this;

        Assert.assertTrue(xValues.length == yValues.length);
        cursor.setPositions(xValues);

        barSeries.clearPoints();
        for (int i = 0; i < xValues.length; i++) {
            barSeries.addPoint(new PointF(xValues[i], yValues[i]));
        }
        return this;
    }

    /**
     * Each pair of arrays at the same index becomes one segment, so yValues needs at least as many
     * arrays as xValues, and each y array at least as many values as its x array. Example: x
     * [[0,1],[3]] with y [[5,6],[7]] gives segments (0,5),(1,6) and (3,7).
     */
    public LabelChartView setSegments(List<float[]> xValues, List<float[]> yValues) {
        if (xValues == null || xValues.isEmpty()) {
            return this;
        }
        if (yValues == null || yValues.isEmpty()) {
            return this;
        }

        barSeries.clearPoints();
        for (int i = 0; i < xValues.size(); i++) {
            float[] xValueItem = xValues.get(i);
            float[] yValueItem = yValues.get(i);
            List<PointF> segment = new ArrayList<PointF>();
            for (int j = 0; j < xValueItem.length; j++) {
                segment.add(new PointF(xValueItem[j], yValueItem[j]));
            }
            barSeries.addSegment(segment);
        }

        return this;
    }

    /**
     * Same as setPoints but without the length check. Texts reach the marker only if
     * setMarkersEnabled(true) was called first; a null texts array leaves the marker's previous
     * texts in place.
     */
    public LabelChartView setPointsWithLabels(float[] xValues, float[] yValues, String[] texts) {
        if (xValues == null || yValues == null)
            return this;

        cursor.setPositions(xValues);

        if (markersEnabled && texts != null) {
            marker.setTexts(texts);
        }
        barSeries.clearPoints();
        for (int i = 0; i < xValues.length; i++) {
            barSeries.addPoint(new PointF(xValues[i], yValues[i]));
        }

        return this;
    }

    /**
     * Each value becomes a point with y set to 0, and the bar layer lays the series out with the
     * chart's next layout. A null or empty array leaves the series unchanged.
     */
    public LabelChartView setValues(float[] values) {
        if (values == null || values.length == 0)
            return this;

        List<PointF> points = new ArrayList<PointF>();
        for (float value : values) {
            points.add(new PointF(value, 0));
        }
        barSeries.setRawPoints(points);
        barView.setSeries(barSeries);

        return this;
    }

    /**
     * The baseline is a data y value; the Y axis maps it at x 0 and draws it across to the right
     * edge of the draw rect.
     */
    public LabelChartView setBaseline(boolean showBaseline, float baseline) {
        yAxis.setShowBaseline(showBaseline);
        yAxis.setBaselineValue(baseline);

        return this;
    }

    /**
     * The rect's top gets the maximum y and its bottom the minimum y. Equal y limits are widened
     * by 1 on each side so the range is never zero: 5 and 5 become 4 and 6.
     */
    public LabelChartView setDataLimits(float minXDataLimit, float maxXDataLimit, float minYDataLimit, float maxYDataLimit) {
        if (minYDataLimit == maxYDataLimit) {
            minYDataLimit -= 1;
            maxYDataLimit += 1;
        }
        Logger.info("LabelChartView", "minXDataLimit=" + minXDataLimit + " maxXDataLimit=" + maxXDataLimit
                + " minYDataLimit=" + minYDataLimit + " maxYDataLimit=" + maxYDataLimit);
        setRect(new RectF(minXDataLimit, maxYDataLimit, maxXDataLimit, minYDataLimit));
        return this;
    }

    public LabelChartView setRange(float[] ranges, float[] values) {
        barSeries.setRange(ranges, values);
        return this;
    }

    /**
     * Values are data x positions; labels are indexed by the same position when drawn, so labels
     * needs at least as many entries as values.
     */
    public LabelChartView setXAxisLabels(@NonNull float[] xLineValues, @NonNull String[] xLineTexts) {

        Logger.info("LabelChartView", "xLineValues=" + Arrays.toString(xLineValues) + "  xLineTexts=" + Arrays.toString(xLineTexts));
        xAxis.setLabels(xLineValues, xLineTexts);
        return this;
    }

    /**
     * Each value becomes a point at data x 0, so labels line up on the left edge of the plot.
     */
    public LabelChartView setYAxisLabels(@NonNull float[] yLineValues, @NonNull String[] yLineTexts) {
        yAxis.setLabels(yLineValues, yLineTexts);
        return this;
    }

    public LabelChartView setYAxisLabels(@NonNull PointF[] yLinePointFs, @NonNull String[] yLineTexts) {
        yAxis.setLabels(yLinePointFs, yLineTexts);
        return this;
    }

    public LabelChartView setShowGrid(Boolean isShowGrid) {
        yAxis.setShowGrid(isShowGrid);
        return this;
    }

    public LabelChartView setXAxisBaseGuide(boolean showBaseGuide) {
        xAxis.setShowBaseGuide(showBaseGuide);
        return this;
    }

    /**
     * The only call that activates the cursor; nothing here turns it off again.
     */
    public LabelChartView enableCursor() {
        cursor.setActive(true);
        return this;
    }

    /**
     * The listener gets 0 at each cursor prepare while the cursor is active, and a 0 to 1 ratio
     * while the cursor is dragged.
     */
    public LabelChartView setPositionListener(PositionListener listener) {
        if (cursor != null) {
            cursor.setListener(listener);
        }
        return this;
    }

    @Override
    public void relayout() {
        // The series are handed to their layers before the base relayout, which lays the layers
        // out in the order they were added, so the cursor and marker see the updated bar geometry.
        barView.setSeries(barSeries);
        lineView.setSeries(lineSeries);
        super.relayout();
    }

    /**
     * Each value becomes a point at y 0; a null or empty array leaves the existing markers
     * unchanged.
     */
    public LabelChartView setMarkers(float[] markers) {
        if (markers == null || markers.length <= 0) {
            return this;
        }

        List<PointF> points = new ArrayList<PointF>();
        for (float value : markers) {
            points.add(new PointF(value, 0));
        }
        barSeries.setMarkers(points);
        return this;
    }

    /**
     * Applies a 20-on, 15-off dash to the X guides and the Y grid; the Y baseline paint is not
     * changed here.
     */
    public LabelChartView setDashed(boolean dashed) {
        this.dashed = dashed;
        xAxis.setDashed(dashed);
        yAxis.setDashed(dashed);
        return this;
    }

    public LabelChartView setShowAllGuides(boolean showAllGuides) {
        xAxis.setShowAllGuides(showAllGuides);
        return this;
    }

    public LabelChartView setFilled(boolean filled) {
        this.filled = filled;
        barSeries.setFilled(filled);
        return this;
    }

    public LabelChartView setGradientStart(int color) {
        barSeries.setGradientStart(color);
        return this;
    }

    public LabelChartView setGradientEnd(int color) {
        barSeries.setGradientEnd(color);
        return this;
    }

    public void setFillMidColor(int color) {
        barSeries.setGradientMid(color);
    }

    public LabelChartView setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public LabelChartView setUnitPosition(PointF unitPosition) {
        this.unitPosition = unitPosition;
        return this;
    }

    public LabelChartView setBarsSelected(boolean isSelected) {
        barSeries.setSelected(isSelected);
        return this;
    }

    public LabelChartView setYAxisFirstGrid(boolean isShowFirst) {
        yAxis.setShowFirstGrid(isShowFirst);
        return this;
    }

    /**
     * Also changes the X axis alignment: with stepping on, the last label starts at its point
     * instead of ending there.
     */
    public LabelChartView setStepped(boolean isStepped) {
        barSeries.setStepped(isStepped);
        return this;
    }

    /**
     * Switches marker touch handling right away, but texts are picked up only by later
     * setPointsWithLabels calls.
     */
    public LabelChartView setMarkersEnabled(boolean markersEnabled) {
        this.markersEnabled = markersEnabled;
        marker.setEnabled(markersEnabled);
        return this;
    }

    // ====================== Classes ==============================

    public interface PositionListener {

        /**
         * The ratio is the cursor x within the span from the first to the last transformed bar
         * point, so 0 is the first bar and 1 is the last.
         */
        void onPositionChanged(float ratio);
    }

    /**
     * Shows a line from one selected bar down to the bottom, with its text at the top; a touch
     * selects the bar under the finger.
     */
    class MarkerElement extends ChartElement implements ChartComponent {
        private DrawContext drawContext;
        private List<PointF> points;
        private String[] texts;
        private boolean enabled = false;
        private PointF touchPoint = new PointF();
        /**
         * Index into both the transformed points and texts, clamped to the texts range on each
         * selection.
         */
        private int selectedIndex = 0;
        private Paint textPaint;
        private Paint linePaint;
        private float bottomY = 0;
        /**
         * Limits selection updates to at most one every 40 ms.
         */
        private long lastTouchTime = System.currentTimeMillis();

        private Paint highlightPaint;

        public MarkerElement() {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(30);
            textPaint.setAntiAlias(true);

            linePaint = new Paint();
            linePaint.setColor(0xFF0CB5FF);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            highlightPaint = new Paint();
            highlightPaint.setColor(0xFF1D9CF8);

            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            highlightPaint.setStrokeWidth(4f);
        }

        public void setTexts(String[] texts) {
            this.texts = texts;
        }

        public void setEnabled(boolean isEnabled) {
            this.enabled = isEnabled;
        }

        /**
         * Takes the bar layer's stroke width into the outer lineWidth, so the marker line matches
         * the bars and the touch hit test uses the same width.
         */
        @Override
        public void prepare(DrawContext context) {
            this.drawContext = context;
            points = barSeries.getTransformedPoints();
            lineWidth = barView.getBarPaint().getStrokeWidth();
            this.bottomY = barView.getBottomY();

            linePaint.setStrokeWidth(lineWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            if (texts == null)
                return;
            textPaint.setTextSize(12 * drawContext.getScale());
            PointF p = points.get(selectedIndex);
            String text = texts[selectedIndex];
            float w = textPaint.measureText(text);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // The icon width comes from a fixed sample string rather than from the shown text, so
            // the icon keeps its size as the selection changes.
            float dw = textPaint.measureText("11'00\"");
            canvas.drawLine(p.x, p.y, p.x, bottomY, linePaint);
            if (markerIcon != null) {
                canvas.drawLine(p.x, p.y, p.x, bounds.height(), highlightPaint);
                // The icon is centered on the bar, padded 7 scaled pixels on each side, and spans
                // from the canvas top to three text heights.
                canvas.drawBitmap(markerIcon, null, new RectF(p.x - (dw / 2) - 7 * drawContext.getScale(), 0,
                        p.x + (dw / 2) + 7 * drawContext.getScale(), bounds.height() * 3), null);
            }
            // The text is centered on the bar, with its baseline half a text height below the draw
            // rect's top.
            canvas.drawText(text, p.x - w / 2, drawContext.getDrawRect().top + bounds.height() / 2, textPaint);
        }

        @Override
        public boolean onTouch(MotionEvent event, BaseChartView container) {
            // Runs before the checks, so the parent stops intercepting even when the marker is
            // disabled or has no texts.
            LabelChartView.this.getParent().requestDisallowInterceptTouchEvent(true);
            if (texts == null)
                return false;

            if (!enabled)
                return false;

            int action = event.getAction();
            // Only down and move events select; up and cancel fall through unhandled.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
                return false;

            updateSelection(event);

            return true;
        }

        private void updateSelection(MotionEvent event) {
            if ((float) (System.currentTimeMillis() - lastTouchTime) < 40)
                return;

            float x = event.getX();
            if (drawContext == null)
                return;
            // Subtracting the draw rect's left edge puts the finger in the same frame as the
            // transformed points, which the X axis likewise offsets by that edge when drawing.
            touchPoint.set(x - drawContext.getDrawRect().left, 0);
            // The binary search relies on the points being sorted by integer x.
            int direction = Collections.binarySearch(points, touchPoint, xComparator);

            // A miss returns minus the insertion point minus one; these two steps recover the
            // insertion point, e.g. -3 becomes -2 and then 2.
            if (direction < 0) {
                direction++;
                direction = -direction;
            }

            if (direction < 0)
                direction = 0;
            if (direction >= texts.length)
                direction = texts.length - 1;

            // check neighbors

            PointF left = points.get(direction);
            // Each bar spans lineWidth centered on its x. Example: a bar at x 100 with width 20
            // covers 90 to 110; a touch at 115 moves to the next index, and one at 85 to the
            // previous.
            float leftX = left.x - lineWidth / 2;
            float rightX = left.x + lineWidth / 2;

            if (!(leftX <= touchPoint.x && touchPoint.x <= rightX)) {
                if (touchPoint.x > rightX) {
                    direction++;
                } else if (touchPoint.x < leftX) {
                    direction--;
                }
            }

            // The neighbor step can leave the range, so the index is clamped again.
            if (direction < 0)
                direction = 0;
            if (direction >= texts.length)
                direction = texts.length - 1;

            selectedIndex = direction;
            lastTouchTime = System.currentTimeMillis();
            LabelChartView.this.invalidate();

            Log.i("touch", " current touch point yData = " + texts[selectedIndex]);
        }

        /**
         * Both x values are truncated to int before subtracting, so points within the same whole
         * pixel compare equal.
         */
        private final Comparator<PointF> xComparator = new Comparator<PointF>() {

            @Override
            public int compare(PointF lhs, PointF rhs) {
                return compareX(lhs, rhs);
            }

            public int compareX(PointF lhs, PointF rhs) {
                return ((int) lhs.x - (int) rhs.x);
            }
        };
    }

    /**
     * Shades the span from the first bar point to the cursor, draws a vertical cursor line and a
     * dot on the bar's y, and reports drag position as a ratio.
     */
    private class CursorElement extends ChartElement implements ChartComponent {
        /**
         * Raw data x values from the point setters; only the first one is used, mapped to pixels,
         * as the starting cursor x.
         */
        private float[] positions;

        private PositionListener listener;
        private List<PointF> transformedPoints;
        private Paint fillPaint;
        private Paint strokePaint;
        private Paint dotPaint;
        /**
         * A cursor x of 0 means nothing is drawn.
         */
        private float cursorX = 0;
        private float cursorY = 0;
        private float rangeStartX = 0;
        private float rangeEndX = 0;
        private DrawContext drawContext;
        /**
         * Scaled gap above the bottom, plus a fixed 36 pixels, where the shading and cursor line
         * stop above the X labels.
         */
        private int bottomPadding = 12;
        private boolean active = false;

        private PointF touchPoint = new PointF();
        private float lastTouchX = 0;
        private long lastTouchTime = System.currentTimeMillis();

        public CursorElement() {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0xFFFF8E2A);

            dotPaint = new Paint();
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setColor(Color.WHITE);
        }

        /**
         * Keeps the context and points even when inactive. When active, each prepare moves the
         * cursor back to the first position and reports ratio 0, so positions must be set before
         * the first prepare.
         */
        @Override
        public void prepare(DrawContext context) {
            drawContext = context;
            transformedPoints = barSeries.getTransformedPoints();
            if (!active) {
                return;
            }
            fillPaint.setStrokeWidth(1.5f * context.getScale());
            strokePaint.setStrokeWidth(1.5f * context.getScale());

            if (positions.length > 0 && transformedPoints.size() > 0) {
                cursorX = context.mapPoint(new PointF(positions[0], 0), null).x;
                cursorY = transformedPoints.get(0).y;
                rangeStartX = transformedPoints.get(0).x;
                rangeEndX = transformedPoints.get(transformedPoints.size() - 1).x;
                if (listener != null) {
                    listener.onPositionChanged(0);
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (cursorX == 0 || !active) {
                return;
            }

            fillPaint.setColor(0x21000000);
            RectF drawRect = drawContext.getDrawRect();

            // The shaded area runs from the first bar's x to the cursor and stops above the label
            // row.
            canvas.drawRect(rangeStartX, drawRect.top, cursorX, drawRect.bottom - bottomPadding * drawContext.getScale() - 36,
                fillPaint);

            fillPaint.setColor(0xFFFF8E2A);

            canvas.drawLine(cursorX, drawRect.top, cursorX, drawRect.bottom - bottomPadding * drawContext.getScale() - 36, fillPaint);

            // A 10-pixel ring with an 8-pixel white dot on top; both radii are unscaled pixels.
            canvas.drawCircle(cursorX, cursorY, 10, strokePaint);
            canvas.drawCircle(cursorX, cursorY, 8, dotPaint);
        }

        @Override
        public boolean onTouch(MotionEvent event, BaseChartView container) {
            if (!active) {
                return false;
            }

            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
                return false;

            updateCursor(event);

            return true;
        }

        private void updateCursor(MotionEvent event) {
            float x = event.getX();
            float timeDiff = (float) (System.currentTimeMillis() - lastTouchTime);

            // Touches outside the span between the first and last bar points are ignored.
            if (x < rangeStartX || x > rangeEndX)
                return;

            // Skips events on the same whole pixel as the last reported one or within 40 ms of it;
            // both values advance only when a listener is set.
            if ((int) x == lastTouchX || timeDiff < 40)
                return;

            // The cursor x follows the finger exactly; only the y snaps to a bar point.
            setCursorX(x);

            if (drawContext != null) {
                touchPoint.set(x - drawContext.getDrawRect().left, 0);
                int direction = Collections.binarySearch(transformedPoints, touchPoint, xComparator);

                // The insertion point is recovered from a miss, e.g. -4 becomes 3.
                if (direction < 0) {
                    direction++;
                    direction = -direction;
                }

                // An index past either end returns before the redraw, leaving y and the listener
                // untouched.
                if (direction < 0)
                    return;
                if (direction >= transformedPoints.size())
                    return;

                PointF p = transformedPoints.get(direction);

                setCursorY(p.y);

                if (listener != null) {
                    // Example: a span from 100 to 500 with the finger at 300 gives 0.5.
                    float ratio = (x - rangeStartX) / (rangeEndX - rangeStartX);

                    listener.onPositionChanged(ratio);

                    lastTouchTime = System.currentTimeMillis();
                    lastTouchX = (int) x;
                }
            }
            LabelChartView.this.invalidate();
        }

        private final Comparator<PointF> xComparator = new Comparator<PointF>() {

            @Override
            public int compare(PointF lhs, PointF rhs) {
                return compareX(lhs, rhs);
            }

            public int compareX(PointF lhs, PointF rhs) {
                return ((int) lhs.x - (int) rhs.x);
            }
        };

        public void setActive(boolean isActive) {
            active = isActive;
        }

        public void setListener(PositionListener listener) {
            this.listener = listener;
        }

        public void setPositions(float[] positions) {
            this.positions = positions;
        }

        public void setCursorX(float cursorX) {
            this.cursorX = cursorX;
        }

        public void setCursorY(float cursorY) {
            this.cursorY = cursorY;
        }
    }

    /**
     * Draws the X labels along the bottom and vertical guides; the first label's guide position
     * also becomes the bar series' padding.
     */
    private class XAxisElement extends ChartElement implements ChartComponent {
        private Paint guidePaint;
        private Paint labelPaint;
        Context context;

        private List<PointF> points;

        private String[] labels;
        private DrawContext drawContext;
        private int textSize = 12;
        private boolean showAllGuides = false;
        private boolean showBaseGuide = false;
        /**
         * Copied each prepare from the Y axis, which computes it from its own mapped labels.
         */
        private float halfSpacing = 0;
        private PointF mappedUnitPosition;
        private PointF mappedAnchor;

        private Path guidePath = new Path();

        public XAxisElement(Context context) {
            this.context = context;

            guidePaint = new Paint();
            guidePaint.setAntiAlias(true);
            guidePaint.setColor(0xffeeeeee);
            guidePaint.setStyle(Paint.Style.STROKE);

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(0xff757575);
        }

        /**
         * Clears the previous labels, so each call replaces the whole set.
         */
        public void setLabels(@NonNull float[] xValues, @NonNull String[] labels) {
            clearPoints();
            this.labels = labels;
            if (xValues != null) {
                for (float value : xValues) {
                    addPoint(new PointF(value, 0));
                }
            }
        }

        public void setShowBaseGuide(boolean isShowGuide) {
            this.showBaseGuide = isShowGuide;
        }

        public void setDashed(boolean dashed) {
            if (dashed) {
                DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20, 15}, 1);
                guidePaint.setPathEffect(dashPathEffect);
            } else {
                guidePaint.setPathEffect(null);
            }
        }

        public void setShowAllGuides(boolean showAllGuides) {
            this.showAllGuides = showAllGuides;
        }

        @Override
        public void prepare(DrawContext context) {
            // The label points are mapped to pixels again on each prepare, so data changes show
            // after the next layout.
            points = context.mapPoints(getPoints());
            Logger.verbose("LabelChartView", "XAxisElement drawPoints=" + points);

            labelPaint.setTextSize(textSize * context.getScale());
            guidePaint.setStrokeWidth(1 * context.getScale());

            // unitPosition keeps its data coordinates; its mapped copy holds pixel coordinates.
            mappedUnitPosition = unitPosition != null ? context.mapPoint(unitPosition, null) : null;

            drawContext = context;

            // This value is current only if the Y axis has already run its prepare in the same
            // pass.
            halfSpacing = yAxis.getHalfSpacing();

            // anchor keeps its data coordinates; its mapped copy holds pixel coordinates.
            mappedAnchor = anchor != null ? context.mapPoint(anchor, null) : null;
        }

        @Override
        public void draw(Canvas canvas) {
            RectF drawRect = drawContext.getDrawRect();

            // Returns without labels, even if points exist, so the base guide is not drawn either.
            if (points == null || points.size() <= 0 || labels == null)
                return;

            guidePath.reset();
            PointF p0 = points.get(0);
            // Runs from the bar bottom up to the anchor minus half the label spacing. Example: an
            // anchor mapped to y 200 with Y labels 80 pixels apart stops the guide at 160.
            if (showBaseGuide) {
                guidePath.moveTo(p0.x, barView.getBottomY());
                if (mappedAnchor != null) {
                    guidePath.lineTo(p0.x, mappedAnchor.y - halfSpacing);
                } else {
                    guidePath.lineTo(p0.x, drawRect.top);
                }
                canvas.drawPath(guidePath, guidePaint);
            }

            float x;
            guidePath.reset();
            for (int i = 0; i < points.size(); ++i) {

                PointF point = points.get(i);

                // With more than one point, the first label starts at its point, its guide is
                // moved half a stroke right, and that x becomes the bar series padding. A single
                // point takes the last-label branch instead.
                if (points.size() > 1 && i == 0) {
                    x = point.x + drawRect.left + guidePaint.getStrokeWidth() / 2;
                    canvas.drawText(labels[i], point.x + drawRect.left, drawRect.bottom - 36, labelPaint);

                    barSeries.setPadding(x);
                } else if (i == (points.size() - 1)) {
                    // The last guide moves half a stroke left; the label ends at its point unless
                    // the series is stepped.
                    x = point.x + drawRect.left - guidePaint.getStrokeWidth() / 2;
                    if (barSeries.isStepped()) {
                        canvas.drawText(labels[i], point.x + drawRect.left, drawRect.bottom - 36, labelPaint);
                    } else {
                        canvas.drawText(labels[i],
                                point.x + drawRect.left - labelPaint.measureText(labels[i]), drawRect.bottom - 36, labelPaint);
                    }

                    // The unit sits one scaled text size plus 6 pixels below the labels. Without a
                    // position, it is centered under the middle of the last label.
                    if (!TextUtils.isEmpty(unit)) {
                        if (mappedUnitPosition != null) {
                            canvas.drawText(unit, mappedUnitPosition.x, drawRect.bottom - 36 + textSize * drawContext.getScale() + 6, labelPaint);
                        } else {
                            canvas.drawText(unit,
                                point.x + drawRect.left - labelPaint.measureText(labels[i]) / 2 - labelPaint.measureText(unit) / 2.0f,
                                drawRect.bottom - 36 + textSize * drawContext.getScale() + 6, labelPaint);
                        }
                    }

                } else {
                    // Middle labels are centered on their points.
                    x = point.x + drawRect.left;
                    canvas.drawText(labels[i], point.x + drawRect.left - labelPaint.measureText(labels[i]) / 2, drawRect.bottom - 36,
                            labelPaint);
                }
                // The first guide is always drawn and the others only with showAllGuides; each
                // rises from above the label row to the top.
                if (i == 0 || showAllGuides) {
                    guidePath.moveTo(x, drawRect.bottom - textSize * drawContext.getScale() - 36);
                    guidePath.lineTo(x, drawRect.top);

                    canvas.drawPath(guidePath, guidePaint);
                }
            }
        }

        @Override
        public boolean onTouch(MotionEvent event, BaseChartView container) {
            return false;
        }
    }

    /**
     * Draws horizontal grid lines, right-aligned labels with tick marks left of the plot, and an
     * optional baseline.
     */
    private class YAxisElement extends ChartElement implements ChartComponent {
        private Paint gridPaint;
        private Paint labelPaint;
        private Paint baselinePaint;
        private List<PointF> points;
        private String[] labels;
        private PointF baselinePoint;
        private DrawContext drawContext;
        private Paint.FontMetrics fontMetrics;
        Context context;
        private boolean showFirstGrid = true;
        private boolean showGrid = true;
        private int textSize = 12;
        private float baselineValue = 0;
        private boolean showBaseline = false;
        private Path gridPath = new Path();
        /**
         * Half the pixel gap between the first two labels; it keeps its last value when fewer than
         * two labels exist.
         */
        private float halfSpacing = 0;

        public YAxisElement(Context context) {
            this.context = context;

            gridPaint = new Paint();
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(0xffcbcbcb);
            gridPaint.setStyle(Paint.Style.STROKE);

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(0xff757575);

            baselinePaint = new Paint();
            baselinePaint.setAntiAlias(true);
            baselinePaint.setColor(0xfffe4000);
            baselinePaint.setStyle(Paint.Style.STROKE);

            if (dashed) {
                DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20, 15}, 1);
                baselinePaint.setPathEffect(dashPathEffect);
            }
        }

        public void setDashed(boolean dashed) {
            if (dashed) {
                DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20, 15}, 1);
                gridPaint.setPathEffect(dashPathEffect);
            } else {
                gridPaint.setPathEffect(null);
            }
        }

        public void setShowFirstGrid(boolean isShow) {
            showFirstGrid = isShow;
        }

        public void setShowGrid(boolean showGrid) {
            this.showGrid = showGrid;
        }

        /**
         * Each value becomes a point at data x 0, so mapped labels share one x.
         */
        public void setLabels(@NonNull float[] values, @NonNull String[] labels) {
            clearPoints();
            this.labels = labels;
            if (values != null) {
                for (float value : values) {
                    addPoint(new PointF(0, value));
                }
            }
        }

        public void setLabels(@NonNull PointF[] points, @NonNull String[] labels) {
            clearPoints();
            this.labels = labels;
            if (points != null) {
                for (PointF pointF : points) {
                    addPoint(pointF);
                }
            }
        }

        public float getHalfSpacing() {
            return halfSpacing;
        }

        @Override
        public void prepare(DrawContext context) {
            points = context.mapPoints(getPoints());

            // Example: labels mapped to y 300 and 220 give a half spacing of 40.
            if (points.size() >= 2) {
                halfSpacing = Math.abs(points.get(1).y - points.get(0).y) / 2;
            }

            if (showBaseline)
                baselinePoint = context.mapPoint(new PointF(0, baselineValue), null);

            labelPaint.setTextSize(textSize * context.getScale());
            fontMetrics = labelPaint.getFontMetrics();

            gridPaint.setStrokeWidth(1 * context.getScale());

            drawContext = context;
        }

        @Override
        public void draw(Canvas canvas) {

            RectF drawRect = drawContext.getDrawRect();
            if (points != null && points.size() > 0) {
                // Every point needs a label, so the label and value arrays must be the same
                // length.
                Assert.assertTrue(points.size() == labels.length);
                for (int i = 0; i < points.size(); ++i) {

                    PointF point = points.get(i);
                    if (showGrid) {
                        gridPath.reset();
                        gridPath.moveTo(point.x, point.y);
                        gridPath.lineTo(drawRect.right, point.y);
                        canvas.drawPath(gridPath, gridPaint);
                    }
                    if (!TextUtils.isEmpty(labels[i])) {
                        // The label ends 6 pixels before the tick and is shifted down by a quarter
                        // of the font's ascent-to-descent height so it sits about level with its
                        // grid line.
                        canvas.drawText(labels[i], point.x + LabelChartView.this.getPaddingLeft() - labelPaint.measureText(labels[i]) - 6 - yAxisOffset,
                            point.y + (fontMetrics.descent - fontMetrics.ascent) / 4, labelPaint);

                        // Only the tick is skipped here; the first grid line still follows
                        // showGrid. An empty label gets neither text nor tick.
                        if (i == 0 && !showFirstGrid) {
                            continue;
                        }
                        canvas.drawLine(point.x + LabelChartView.this.getPaddingLeft() - yAxisOffset, point.y,
                                point.x + LabelChartView.this.getPaddingLeft(), point.y, labelPaint);
                    }
                }
            }

            // baselinePoint is set only by a prepare that ran with showBaseline on, so turning it
            // on needs a new layout before drawing.
            if (showBaseline) {
                gridPath.reset();
                gridPath.moveTo(baselinePoint.x, baselinePoint.y);
                gridPath.lineTo(drawRect.right, baselinePoint.y);
                canvas.drawPath(gridPath, baselinePaint);
            }
        }

        @Override
        public boolean onTouch(MotionEvent event, BaseChartView container) {
            return false;
        }

        public void setBaselineValue(float baseline) {
            this.baselineValue = baseline;
        }

        public void setShowBaseline(boolean showBaseline) {
            this.showBaseline = showBaseline;
        }

    }


}
