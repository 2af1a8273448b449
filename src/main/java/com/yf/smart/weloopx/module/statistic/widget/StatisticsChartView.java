/*
 * Draws weekly, monthly and yearly bar charts of step counts or sleep scores on the ChartView
 * layer framework, with slot labels under a baseline and a tooltip bubble for a tapped bar.
 * Callers set the day count, chart type and maximum with setChartData, supply items with
 * setMotionItems or setSleepItems, then call showMotionChart or showSleepChart. Those calls fix
 * the chart's coordinate rectangle and the first bar's x, and install one layer subclass. Each
 * layer places slots in chart units at firstBarX plus index times barSpacing, maps them to pixels
 * in layout and paints them in draw, with AxisLayer supplying the baseline and labels. A touch
 * records a coordinate and requests a redraw, and the next draw finds the hit bar and draws its
 * bubble.
 */
package com.yf.smart.weloopx.module.statistic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.yf.lib.time.TimeUtil;
import com.yf.lib.ui.views.chart.ChartArea;
import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsSleepItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.base.widget.FontLoader;
import com.yf.smart.weloopx.util.BitmapScaler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsChartView extends ChartView {
    /**
     * Largest y value in chart units; showMotionChart raises the field itself by a tenth on each
     * call, while showSleepChart only reads it.
     */
    private float maxY;
    /**
     * Number of slots; AxisLayer.layout builds this many points and the month layers choose labels
     * and spacing from it, so it must be set before a show method creates the layers.
     */
    private int dayCount;
    /**
     * Chart-unit x of the first bar, chosen per chart type in the show methods; slot i sits at
     * firstBarX + i * barSpacing.
     */
    private float firstBarX;
    /**
     * Gap in dp between the top of the chart area and the top of the bar tracks; multiplied by
     * density wherever it is used.
     */
    private static int chartTopPadding = 27;
    /**
     * Width requested in onMeasure; both show methods set it to the screen width.
     */
    private int destWith;
    private List<MotionItemEntity> motionItems;
    private List<StatisticsSleepItemEntity> sleepItems;
    /**
     * The label and color fields are static and filled once by loadResources, so every instance
     * shares the values read from the first context.
     */
    private static String[] weekdayNames;
    private static String[] monthDayNames;
    private static String[] monthNames;
    private static String[] scoreLabels;
    private static int wakeColor;
    private static int shallowSleepColor;
    private static int motionColor;
    private static int motionBgColor;
    private static int highlightColor;
    /**
     * Slot count used only when motionItems is null or empty, to lay out placeholder zero bars.
     */
    private int itemsCount;
    private StatisticsType statisticsType;

    private int screenWidth;
    private float density;
    /**
     * Shared by both bubble drawing methods so no rectangle is allocated per draw.
     */
    private RectF bubbleRect = new RectF(0, 0, 0, 0);
    /**
     * Created on first use and reset by drawTimeBubble for its arrow.
     */
    private Path bubblePath;

    public StatisticsChartView(Context context) {
        this(context, null);
    }

    public StatisticsChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        density = displaymetrics.density;
        loadResources(context);
    }

    private void loadResources(Context context) {
        // weekdayNames serves as the loaded flag, so once filled, later contexts are not read.
        if (weekdayNames != null) {
            return;
        }
        // Order matters: SleepLayer draws scoreLabels[i] at its i-th level, from the highest band
        // down to the lowest.
        scoreLabels = new String[]{
                context.getString(R.string.excellent),
                context.getString(R.string.good),
                context.getString(R.string.normal),
                context.getString(R.string.poorer),
        };
        weekdayNames = new String[]{
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday),
        };
        // 31 day labels, numbered every fifth day with dots between; the month layers take the
        // first 28, 29 or 30 for shorter months.
        monthDayNames = new String[]{
                "1", "·", "·", "·", "5", "·", "·", "·", "·", "10",
                "·", "·", "·", "·", "15", "·", "·", "·", "·", "20",
                "·", "·", "·", "·", "25", "·", "·", "·", "·", "30",
                "·",
        };
        monthNames = new String[]{
                "1", "2", "3", "4", "5", "6",
                "7", "8", "9", "10", "11", "12"
        };
        wakeColor = getResources().getColor(R.color.wake_sleep_color);
        shallowSleepColor = getResources().getColor(R.color.shallow_sleep_color);
        motionColor = getResources().getColor(R.color.motion_statistics_item);
        motionBgColor = getResources().getColor(R.color.motion_statistics_item_bg);
        highlightColor = getResources().getColor(R.color.scanning_bg);
    }

    public void setDestWith(int destWith) {
        this.destWith = destWith;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth, finalHeight;
        // Width follows destWith within the parent's constraints; height takes the default from
        // the spec.
        finalWidth = resolveSizeAndState(destWith, widthMeasureSpec, 0);
        finalHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Call before either show method: the show switch reads statisticsType, and the month layer
     * constructors read dayCount.
     */
    public void setChartData(int dayCount, StatisticsType type, int maxY) {
        this.dayCount = dayCount;
        this.statisticsType = type;
        this.maxY = maxY;
    }

    public void setMaxY(float maxY) {
        // Zero and negative values are ignored and the previous maximum is kept.
        if (maxY <= 0) {
            return;
        }
        this.maxY = maxY;
    }

    public void setMotionItems(List<MotionItemEntity> motionItems) {
        this.motionItems = motionItems;
    }

    public void setSleepItems(List<StatisticsSleepItemEntity> sleepItems) {
        this.sleepItems = sleepItems;
    }

    public void setItemsCount(int count) {
        this.itemsCount = count;
    }

    public void showMotionChart() {
        // Because the field grows, repeated calls compound unless maxY is set again; maxY 10000
        // becomes 11000, giving a top of 12100 and a bottom of about -1833.
        this.maxY += (this.maxY / 10f);
        float maxYValue = maxY + (maxY / 10f);
        float minYValue = -(maxY / 6f);
        setDestWith(screenWidth);
        // The chart spans x 0 to 360; the negative lower y bound leaves room beneath value 0,
        // where the axis labels are drawn.
        setRect(new RectF(0, maxYValue, 360, minYValue));
        clearLayers();
        switch (statisticsType) {
            case MOTION_WEEK:
                // Each case pairs a first-bar x with the spacing set in the layer constructor so
                // the last slot stays inside 360; a week ends at 30 + 6 * 50 = 330.
                firstBarX = 30;
                addLayer(new MotionWeekLayer());
                break;
            case MOTION_MONTH:
                firstBarX = 14.5f;
                addLayer(new MotionMonthLayer());
                break;
            case MOTION_YEAR:
                firstBarX = 20.5f;
                addLayer(new MotionYearLayer());
                break;
            default:
                break;
        }
        refresh();
    }

    public void showSleepChart() {
        // maxY is read but not changed here. With maxY 100: maxYValue 110, rectangle top 121,
        // bottom about -15.7.
        float originMaxY = this.maxY;
        float maxYValue = originMaxY + (originMaxY / 10f);
        float minYValue = -(maxYValue / 7);
        setDestWith(screenWidth);
        setRect(new RectF(0, maxYValue + (maxYValue / 10f), 360, minYValue));
        clearLayers();
        switch (statisticsType) {
            case SLEEP_WEEK:
                // Each month case in SleepMonthLayer ends near 345.5, such as 36.5 + 30 * 10.3 for
                // 31 days; the year ends at 41 + 11 * 27.0909, about 339.
                firstBarX = 44;
                addLayer(new SleepWeekLayer());
                break;
            case SLEEP_MONTH:
                firstBarX = 36.5f;
                addLayer(new SleepMonthLayer());
                break;
            case SLEEP_YEAR:
                firstBarX = 41;
                addLayer(new SleepYearLayer());
                break;
            default:
                break;
        }
        refresh();
    }

    /**
     * Base layer holding the pixel baseline, the label row and the mapped slot positions;
     * subclasses set labels, barSpacing and barWidthDp in their constructors, before layout reads
     * them.
     */
    private class AxisLayer implements ChartLayer {
        Paint linePaint;
        Paint labelPaint;
        String[] labels;
        float barSpacing;
        float barWidthPx;
        float barWidthDp;
        float baselineY;
        Paint valuePaint;
        ChartArea area;
        PaintFlagsDrawFilter drawFilter;
        List<PointF> points;
        Rect textBounds = new Rect();
        float textHeight;

        public AxisLayer() {
            linePaint = new Paint();
            linePaint.setStrokeWidth(1.0f * density);
            linePaint.setAntiAlias(true);
            linePaint.setColor(getResources().getColor(R.color.line_gray));
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            labelPaint = new Paint();
            labelPaint.setStyle(Paint.Style.STROKE);
            labelPaint.setColor(0xff7a7a7a);
            labelPaint.setTextSize(12 * density);
            labelPaint.setTypeface(FontLoader.getTypeface(getContext(), "fonts/dincond_bold.otf"));
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{16, 16}, 0);
            labelPaint.setPathEffect(dashPathEffect);

            valuePaint = new Paint();
            valuePaint.setStrokeWidth(1);
            valuePaint.setAntiAlias(true);
            valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            valuePaint.setColor(getContext().getResources().getColor(R.color.statistics_value_color));

            // Set on the canvas in each draw to turn on anti-aliasing and bitmap filtering.
            drawFilter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        @Override
        public void layout(ChartArea area) {
            this.area = area;

            // Maps the chart origin in place to get the baseline position.
            PointF origin = new PointF(0, 0);
            area.mapPoint(origin, origin);
            // Moved down by half of the 1 dp axis stroke.
            baselineY = origin.y + (0.5f * density);
            // barWidthDp is a width in chart units; mapWidth turns it into pixels.
            barWidthPx = area.mapWidth(barWidthDp);

            valuePaint.setTextSize(12 * density);
            // Measures all labels joined so every label shares one height, whatever its own
            // glyphs.
            StringBuilder labelBuilder = new StringBuilder();
            for (String label : labels) {
                labelBuilder.append(label);
            }
            valuePaint
                    .getTextBounds(labelBuilder.toString(), 0, labelBuilder.length(), textBounds);
            textHeight = textBounds.height();
            points = new ArrayList<PointF>();
            // One point per slot at y 0, mapped to pixels; labels and bar tracks center on these x
            // values.
            for (int i = 0; i < dayCount; i++) {
                points.add(new PointF((firstBarX + (i * barSpacing)), 0));
            }
            points = area.mapPoints(points);
        }


        @Override
        public void draw(Canvas canvas) {
            if (area == null || labels.length <= 0) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            canvas.drawLine(area.getBounds().left, baselineY, area.getBounds().right, baselineY, linePaint);
            String text;
            PointF point;
            // Indexes points by label position, so labels must not outnumber dayCount.
            for (int i = 0, len = labels.length; i < len; i++) {
                text = labels[i];
                point = points.get(i);
                // Shifts left by half the text width to center the label on its slot; the baseline
                // sits textHeight plus 7 dp below the axis point.
                float xTranslate = -valuePaint.measureText(text) / 2;
                canvas.drawText(text, point.x + xTranslate, point.y + textHeight + 7 * density,
                        valuePaint);
            }
        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            return false;
        }
    }

    /**
     * Step-count bars: a full-height track per slot behind a bar scaled to the count, a star when
     * the goal is met, and a step bubble over the touched track.
     */
    private class MotionLayer extends AxisLayer {
        Paint barPaint;
        Rect valueBounds = new Rect();
        PointF bubblePoint = new PointF();
        Paint bubblePaint;
        Paint textPaint;
        Paint arrowPaint;
        Bitmap starBitmap;
        Paint starPaint;
        float barsLeft = 0;
        float barsRight = 0;
        float halfBarWidth = 0;
        float gap;
        float zeroBarTop = 0;
        float touchY;
        float touchX;
        List<PointF> barTops;
        /**
         * True only while draw runs; onTouch returns false during that time.
         */
        boolean lock = false;
        List<Integer> stepCounts;
        List<Integer> goals;

        public MotionLayer() {
            super();

            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            textPaint = new Paint();
            textPaint.setColor(getResources().getColor(R.color.white));
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            bubblePaint = new Paint();
            bubblePaint.setColor(motionColor);
            bubblePaint.setAntiAlias(true);
            bubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            arrowPaint = new Paint();
            arrowPaint.setColor(motionColor);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);

            starPaint = new Paint();
        }

        @Override
        public void layout(ChartArea area) {
            super.layout(area);
            bubblePaint.setStrokeWidth(barWidthPx);
            textPaint.setTextSize(10 * density);
            // gap is an eighth of the bar width and halfBarWidth four gaps, half the bar; with a
            // 40 px bar, gap is 5, half width 20, and a zero bar is a 5 px stub from zeroBarTop.
            gap = barWidthPx / 8;
            halfBarWidth = gap * 4;
            zeroBarTop = baselineY - gap;


            List<PointF> connectorTopPoints = new ArrayList<PointF>();
            stepCounts = new ArrayList<Integer>();
            goals = new ArrayList<Integer>();
            PointF barPoint;

            // Star image scaled with BitmapScaler using halfBarWidth; decoded again on every
            // layout.
            starBitmap = BitmapScaler.scale(
                    BitmapFactory.decodeResource(getResources(), R.drawable.sleep_star_right), halfBarWidth);

            // Without items, itemsCount zero-value placeholders are laid out at the usual slot
            // positions.
            if (motionItems == null || motionItems.isEmpty()) {
                for (int i = 0; i < itemsCount; i++) {
                    float x = firstBarX + (i * barSpacing);
                    stepCounts.add(0);
                    barPoint = new PointF(x, 0);
                    connectorTopPoints.add(barPoint);
                    goals.add(i, 0);
                }
            } else {
                for (int i = 0; i < motionItems.size(); i++) {
                    float x = firstBarX + (i * barSpacing);
                    MotionItemEntity statisticsItemEntity = motionItems.get(i);
                    float y = statisticsItemEntity.getStepCount();
                    stepCounts.add(statisticsItemEntity.getStepCount());
                    // Counts above maxY map to maxY; with maxY 0 the raw count is kept.
                    barPoint =
                            new PointF(x, y > maxY && maxY != 0 ? maxY : y);
                    connectorTopPoints.add(barPoint);
                    goals.add(i, (int) statisticsItemEntity.getGoal());
                }
            }
            barTops = area.mapPoints(connectorTopPoints);
            // Edges of the whole row, from the first and last axis slots, bound the bubble; this
            // needs dayCount of at least 1.
            barsLeft = points.get(0).x - halfBarWidth;
            barsRight = points.get(points.size() - 1).x + halfBarWidth;
        }

        @Override
        public void draw(Canvas canvas) {
            if (area == null) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            lock = true;
            PointF point;
            PointF barPoint;
            int stepCount;
            int goal;
            boolean containsTouch = false;
            // Top of every track: the area's top plus the padding in pixels.
            float top = area.getBounds().top + (chartTopPadding * density);
            for (int i = 0; i < points.size(); i++) {
                point = points.get(i);
                barPoint = null;
                // A slot with no count or goal counts as 0, which also blocks its highlight.
                stepCount = stepCounts != null && i < stepCounts.size() ? stepCounts.get(i) : 0;
                goal = goals != null && i < goals.size() ? goals.get(i) : 0;
                // touchX and touchY hold the last recorded touch, so the highlight and bubble stay
                // on that bar across redraws until another touch is recorded.
                containsTouch =
                        stepCount != 0 && point.x - halfBarWidth <= touchX &&
                                point.x + halfBarWidth >= touchX && top <= touchY;
                if (barTops != null && !barTops.isEmpty() && i < barTops.size()) {
                    barPoint = barTops.get(i);
                }
                if (containsTouch) {
                    barPaint.setColor(highlightColor);
                } else {
                    barPaint.setColor(motionBgColor);
                }
                // Background track drawn for every slot, full height with a rounded top, in the
                // highlight color when touched.
                canvas.drawPath(makeRoundRectPath(point.x - halfBarWidth, top,
                        point.x + halfBarWidth, baselineY, halfBarWidth, halfBarWidth), barPaint);
                if (barPoint != null) {
                    barPaint.setColor(motionColor);
                    // A zero count gets a flat stub from zeroBarTop to the baseline instead of a
                    // rounded bar.
                    if (stepCount == 0) {
                        canvas.drawRect(barPoint.x - halfBarWidth, zeroBarTop,
                                barPoint.x + halfBarWidth, baselineY, barPaint);
                    } else {
                        float topTmp = barPoint.y;
                        // Bars shorter than one bar width are raised to six gaps, three quarters
                        // of the bar width, above the baseline so the rounded cap fits; bars above
                        // the track top, or counts over maxY, are cut at the track top.
                        if (Math.abs(baselineY - barPoint.y) < barWidthPx) {
                            topTmp = baselineY - halfBarWidth - (gap * 2);
                        } else if (topTmp <= top || stepCount > maxY) {
                            topTmp = top;
                        }
                        canvas.drawPath(makeRoundRectPath(barPoint.x - halfBarWidth, topTmp,
                                barPoint.x + halfBarWidth, baselineY, halfBarWidth, halfBarWidth),
                                barPaint);

                        // Year bars never get a star; with a goal of 0 any nonzero count
                        // qualifies.
                        if (statisticsType != StatisticsType.MOTION_YEAR && stepCount >= goal) {
                            canvas.drawBitmap(starBitmap, barPoint.x - (gap * 2),
                                    topTmp + gap,
                                    starPaint);
                        }
                    }
                }
                // The bubble anchors at the top of the touched track, not at the bar.
                if (containsTouch) {
                    bubblePoint.set(point.x, top);
                    drawStepBubble(barsLeft, barsRight, i, bubblePoint, canvas);
                }
            }

            // Axis line and labels are drawn last, over the bar bottoms.
            super.draw(canvas);
            lock = false;
        }

        private void drawStepBubble(float left, float right, int postion, PointF point,
                                    Canvas canvas) {
            // postion indexes stepCounts, so it must be below its size; draw calls this only for a
            // touched slot whose count is nonzero.
            int steps = stepCounts.get(postion);
            if (steps == 0) {
                return;
            }
            String value = steps + getResources().getString(R.string.unit_step_count);
            textPaint.getTextBounds(value, 0, value.length(), valueBounds);
            // The pill is a zero-height round rect stroked with a width of height, so the stroke
            // alone gives it 17 dp of thickness and ends a radius past the text on each side.
            float height = 17 * density;
            float radius = height / 2;
            bubblePaint.setStrokeWidth(height);

            float halfTextWidth = textPaint.measureText(value) / 2;
            float marginLeft = 0;
            float maxX = point.x + halfTextWidth;
            float minX = point.x - halfTextWidth;

            Path arrowPath = new Path();

            // Near an edge the pill moves inward by a quarter of the text width plus half the
            // radius while the arrow stays on the bar; at density 2 with 80 px of text, radius 17
            // gives a shift of 28.5 px.
            if (maxX + radius >= right) {
                marginLeft = -(halfTextWidth / 2 + (radius / 2));
            } else if (minX - radius <= left) {
                marginLeft = (halfTextWidth / 2 + (radius / 2));
            }

            // Downward triangle 8 dp wide from 6 dp to 1 dp above the anchor; the pill's lower
            // edge sits 5 dp above the anchor, so the two overlap by 1 dp.
            arrowPath.moveTo(point.x - 4 * density, point.y -
                    6 * density);
            arrowPath.lineTo(point.x + 4 * density, point.y -
                    6 * density);
            arrowPath.lineTo(point.x, point.y - 1 * density);
            arrowPath.close();
            canvas.drawPath(arrowPath, arrowPaint);

            bubbleRect.set(minX + marginLeft,
                    point.y - radius - 5 * density,
                    maxX + marginLeft,
                    point.y - radius - 5 * density);
            canvas.drawRoundRect(bubbleRect, height, height, bubblePaint);
            // Offsetting by half the text bounds height puts the text near the vertical middle of
            // the pill.
            canvas.drawText(value, point.x - halfTextWidth + marginLeft,
                    point.y - radius - 6 * density + valueBounds.height() / 2, textPaint);
        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            // Year motion charts never record touches, and touches during draw or before layout
            // are dropped.
            if (lock || statisticsType == StatisticsType.MOTION_YEAR || barTops == null ||
                    barTops.isEmpty()) {
                return false;
            }
            // Coordinates are saved before the hit test, so a miss still changes what the next
            // draw highlights, but only a hit requests a redraw.
            touchX = event.getX();
            touchY = event.getY();

            float top = area.getBounds().top + (chartTopPadding * density);
            for (PointF point : barTops) {
                // A hit is a bar's horizontal span anywhere at or below the track top.
                if (point.x - halfBarWidth <= touchX && point.x + halfBarWidth >= touchX &&
                        top <= touchY) {
                    postInvalidate();
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * One path reused by every makeRoundRectPath call; each result must be drawn before the next
     * call resets it.
     */
    private Path roundRectPath;

    // Builds a bar path whose top corners are rounded and bottom corners are square.
    private Path makeRoundRectPath(float left, float top, float right, float bottom,
                                   float rx, float ry) {
        if (roundRectPath == null) {
            roundRectPath = new Path();
        } else {
            roundRectPath.reset();
        }
        // Negative radii become 0, and radii larger than half the width or height are cut to that
        // half.
        rx = (rx < 0) ? 0.0f : rx;
        ry = (ry < 0) ? 0.0f : ry;
        float distWidth = right - left;
        float distHeight = bottom - top;
        float mx = distWidth / 2;
        float my = distHeight / 2;
        if (rx > mx) {
            rx = mx;
        }
        if (ry > my) {
            ry = my;
        }
        // Straight lengths left after the corners. For left 0, top 0, right 20, bottom 100, radius
        // 10: xSection 0 and ySection 80, a semicircular top on an 80-unit body.
        float xSection = distWidth - (2 * rx);
        float ySection = distHeight - (2 * ry);
        // Traced from the right edge: curve to the top, across, curve down the left side, down to
        // the bottom, across, and back up; the bottom corners get ry of straight line instead of a
        // curve.
        roundRectPath.moveTo(right, top + ry);
        roundRectPath.rQuadTo(0, -ry, -rx, -ry);
        roundRectPath.rLineTo(-xSection, 0);
        roundRectPath.rQuadTo(-rx, 0, -rx, ry);
        roundRectPath.rLineTo(0, ySection);
        roundRectPath.rLineTo(0, ry);
        roundRectPath.rLineTo(distWidth, 0);
        roundRectPath.rLineTo(0, -ry);
        roundRectPath.rLineTo(0, -ySection);
        roundRectPath.close();
        return roundRectPath;
    }

    private class MotionWeekLayer extends MotionLayer {

        /**
         * Seven weekday labels; with dayCount 7 the bars run from x 30 to 330.
         */
        public MotionWeekLayer() {
            super();
            labels = weekdayNames;
            barSpacing = 50;
            barWidthDp = 20;
        }

    }

    private class MotionMonthLayer extends MotionLayer {

        public MotionMonthLayer() {
            super();

            // Labels and spacing are set only for dayCount 28 through 31; spacing grows as days
            // drop so the last bar stays near 345: 14.5 + 30 * 11 = 344.5 and 14.5 + 27 * 12.3 =
            // 346.6.
            if (dayCount == 31) {
                labels = monthDayNames;
                barSpacing = 11f;
            } else if (dayCount == 30) {
                labels = Arrays.copyOfRange(monthDayNames, 0, 30);
                barSpacing = 11.4f;
            } else if (dayCount == 29) {
                labels = Arrays.copyOfRange(monthDayNames, 0, 29);
                barSpacing = 11.8f;
            } else if (dayCount == 28) {
                labels = Arrays.copyOfRange(monthDayNames, 0, 28);
                barSpacing = 12.3f;
            }
            barWidthDp = 5;
        }

    }

    private class MotionYearLayer extends MotionLayer {

        public MotionYearLayer() {
            super();
            // Twelve month labels; the last bar sits at 20.5 + 11 * 29 = 339.5.
            labels = monthNames;
            barSpacing = 29f;
            barWidthDp = 14;
        }

    }

    /**
     * Sleep-score bars placed at four fixed heights by score band, with band labels at the left, a
     * star for the top band and a sleep-time bubble for the selected bar.
     */
    private class SleepLayer extends AxisLayer {
        Paint barPaint;
        Paint bubblePaint;
        Paint textPaint;
        Paint bubbleStrokePaint;
        List<PointF> barPoints;
        List<PointF> scoreLabelPoints;
        /**
         * Bar point chosen by the last hit in onTouch, or null; draw finds its index by comparing
         * coordinates.
         */
        PointF selectedPoint;
        float barsLeft = 0;
        float barsRight = 0;
        float zeroBarTop = 0;
        float halfBarWidth = 0;
        float labelHeight;
        float touchY;
        float touchX;
        Bitmap starBitmap;
        Paint starPaint;
        List<Integer> sleepBestTimes;
        List<Float> scores;
        Rect valueBounds = new Rect();
        /**
         * True only while draw runs; onTouch returns false during that time.
         */
        boolean lock;
        Paint labelPaint2;
        float gap;

        public SleepLayer() {
            super();
            lock = false;
            starPaint = new Paint();

            bubblePaint = new Paint();
            bubblePaint.setColor(shallowSleepColor);
            bubblePaint.setStyle(Paint.Style.FILL);
            bubblePaint.setAntiAlias(true);

            bubbleStrokePaint = new Paint();
            bubbleStrokePaint.setColor(shallowSleepColor);
            bubbleStrokePaint.setAntiAlias(true);
            bubbleStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            textPaint = new Paint();
            textPaint.setColor(getResources().getColor(R.color.white));
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);

            labelPaint2 = new Paint();
            labelPaint2.setColor(getContext().getResources().getColor(R.color.incoming_call_date_color));
            labelPaint2.setAntiAlias(true);
            labelPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
        }


        @Override
        public void layout(ChartArea area) {
            super.layout(area);
            bubbleStrokePaint.setStrokeWidth(barWidthPx);

            labelPaint2.setTextSize(density * 10);
            textPaint.setTextSize(density * 10);

            barPoints = new ArrayList<PointF>();
            sleepBestTimes = new ArrayList<Integer>();
            scoreLabelPoints = new ArrayList<PointF>();
            scores = new ArrayList<Float>();

            gap = barWidthPx / 8;
            halfBarWidth = gap * 4;
            zeroBarTop = baselineY - gap;

            starBitmap = BitmapScaler.scale(
                    BitmapFactory.decodeResource(getResources(), R.drawable.sleep_star_top), halfBarWidth);

            // Top padding expressed as a percentage of the view height.
            float offsetY = chartTopPadding * density / getHeight() * 100;
            // Levels are a fifth of the padded maximum apart. With maxY 100, a 600 px view and
            // density 2: offsetY 9 and stepY 22, so the levels are 91, 69, 47 and 25.
            float stepY = (maxY + (maxY / 10f)) / 5;

            float lable100Y = maxY - offsetY;
            float lable85Y = maxY - stepY - offsetY;
            float lable80Y = maxY - (2 * stepY) - offsetY;
            float lable0Y = maxY - (3 * stepY) - offsetY;

            float x;
            PointF barPoint;
            if (sleepItems != null && !sleepItems.isEmpty()) {
                for (int i = 0; i < sleepItems.size(); i++) {
                    x = firstBarX + (barSpacing * i);
                    StatisticsSleepItemEntity statisticsItemEntity = sleepItems.get(i);
                    float score = statisticsItemEntity.getScore();
                    float y;
                    // 91 and up goes to the top level, 85 to 90 and 80 to 84 to the middle ones,
                    // and any score above 0 but below 80 to the lowest; 0, negatives and fractions
                    // between bands such as 84.5 get y 0.
                    if (score >= 91) {
                        y = lable100Y;
                    } else if (score < 80 && score > 0) {
                        y = lable0Y;
                    } else if (score >= 80 && score <= 84) {
                        y = lable80Y;
                    } else if (score >= 85 && score <= 90) {
                        y = lable85Y;
                    } else {
                        y = 0;
                    }
                    scores.add(i, score);
                    barPoint = new PointF(x, y);
                    barPoints.add(barPoint);
                    sleepBestTimes.add(statisticsItemEntity.getSleepBestTime());
                }
            } else {
                // Without items, dayCount zero-score bars are laid out.
                for (int i = 0; i < dayCount; i++) {
                    x = firstBarX + (barSpacing * i);
                    scores.add(i, 0f);
                    barPoint = new PointF(x, 0);
                    barPoints.add(barPoint);
                    sleepBestTimes.add(0);
                }
            }

            StringBuilder sb = new StringBuilder();
            for (String label : scoreLabels) {
                sb.append(label);
            }

            Rect labelRect = new Rect();
            labelPaint2.getTextBounds(sb.toString(), 0, sb.length(), labelRect);
            labelHeight = labelRect.height();

            // Band labels sit at chart x 8 on the four levels, in the same order as scoreLabels.
            scoreLabelPoints.add(new PointF(8, lable100Y));
            scoreLabelPoints.add(new PointF(8, lable85Y));
            scoreLabelPoints.add(new PointF(8, lable80Y));
            scoreLabelPoints.add(new PointF(8, lable0Y));

            barPoints = area.mapPoints(barPoints);
            scoreLabelPoints = area.mapPoints(scoreLabelPoints);
            if (!barPoints.isEmpty()) {
                barsLeft = barPoints.get(0).x - halfBarWidth;
                // The bubble's right limit is the area edge, not the last bar as in the motion
                // layer.
                barsRight = area.getBounds().right;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (area == null) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            lock = true;
            String scoreLabel;
            PointF scoreLableScorePoint;
            for (int i = 0; i < scoreLabelPoints.size(); i++) {
                scoreLabel = scoreLabels[i];
                scoreLableScorePoint = scoreLabelPoints.get(i);
                canvas.drawText(scoreLabel, scoreLableScorePoint.x,
                        scoreLableScorePoint.y + labelHeight, labelPaint2);
            }
            int position = -1;
            PointF barPoint;
            float topTmp;
            float score;
            for (int i = 0, len = barPoints.size(); i < len; i++) {
                barPoint = barPoints.get(i);
                score = scores.get(i);
                // Top-band bars take the shallow sleep color; every other score, 0 included, uses
                // the wake color.
                if (score >= 91) {
                    barPaint.setColor(shallowSleepColor);
                } else {
                    barPaint.setColor(wakeColor);
                }
                if (score == 0) {
                    canvas.drawRect(barPoint.x - halfBarWidth, zeroBarTop,
                            barPoint.x + halfBarWidth, baselineY, barPaint);
                } else {
                    topTmp = barPoint.y;
                    // Short bars are raised to a full bar width above the baseline so the rounded
                    // cap fits.
                    if (Math.abs(baselineY - barPoint.y) < barWidthPx) {
                        topTmp = baselineY - barWidthPx;
                    }
                    canvas.drawPath(makeRoundRectPath(barPoint.x - halfBarWidth, topTmp,
                            barPoint.x + halfBarWidth, baselineY, halfBarWidth, halfBarWidth),
                            barPaint);
                }
                // The star is placed from the band level, not from a raised top.
                if (score >= 91) {
                    canvas.drawBitmap(starBitmap, barPoint.x - (gap * 2), barPoint.y + (gap * 2),
                            starPaint);
                }
                // selectedPoint is an element of barPoints, so equal coordinates find its index.
                if (selectedPoint != null && selectedPoint.x == barPoint.x &&
                        selectedPoint.y == barPoint.y) {
                    position = i;
                }
            }
            if (position >= 0) {
                drawTimeBubble(barsLeft, barsRight, position, selectedPoint, canvas);
            }

            super.draw(canvas);
            lock = false;
        }

        private void drawTimeBubble(float left, float right, int postion, PointF point,
                                    Canvas canvas) {
            // The stored value goes to TimeUtil.formatMinutesWithSeparators; zero skips the
            // bubble.
            int sleepBestTime = sleepBestTimes.get(postion);
            if (sleepBestTime == 0) {
                return;
            }
            String value = TimeUtil
                    .formatMinutesWithSeparators(sleepBestTime, "hh:mm", "h:m");

            // These formatted results also skip the bubble.
            if (value.equals("--") || value.equals("00:00")) {
                return;
            }
            textPaint.getTextBounds(value, 0, value.length(), valueBounds);
            float height = 17 * density;
            float radius = height / 2;
            // Same stroked pill as the step bubble, drawn with bubbleStrokePaint while the arrow
            // uses the filled bubblePaint; the text here sits 5 dp up instead of 6.
            bubbleStrokePaint.setStrokeWidth(height);

            float halfTextWidth = textPaint.measureText(value) / 2;
            float marginLeft = 0;
            float maxX = point.x + halfTextWidth;
            float minX = point.x - halfTextWidth;

            if (bubblePath == null) {
                bubblePath = new Path();
            } else {
                bubblePath.reset();
            }

            if (maxX + radius >= right) {
                marginLeft = -(halfTextWidth / 2 + (radius / 2));
            } else if (minX - radius <= left) {
                marginLeft = (halfTextWidth / 2 + (radius / 2));
            }

            bubblePath
                    .moveTo(point.x - (4 * density), point.y - (6 * density));
            bubblePath
                    .lineTo(point.x + (4 * density), point.y - (6 * density));
            bubblePath.lineTo(point.x, point.y - (1 * density));
            bubblePath.close();
            canvas.drawPath(bubblePath, bubblePaint);

            bubbleRect.set(minX + marginLeft, point.y - radius - (5 * density),
                    maxX + marginLeft, point.y - radius - (5 * density));
            canvas.drawRoundRect(bubbleRect, height, height, bubbleStrokePaint);
            canvas.drawText(value, point.x - halfTextWidth + marginLeft,
                    point.y - radius - (5 * density) + valueBounds.height() / 2, textPaint);
        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            if (lock) {
                return false;
            }

            touchX = event.getX();
            touchY = event.getY();

            // A hit needs the touch within a bar's span and no higher than half a bar width above
            // that bar's top, so taller bars catch touches higher up.
            for (PointF point : barPoints) {
                if (point.x - halfBarWidth <= touchX &&
                        point.x + halfBarWidth >= touchX &&
                        point.y - halfBarWidth <= touchY) {
                    selectedPoint = point;
                    postInvalidate();
                    return true;
                }
            }
            // A miss clears the selection without requesting a redraw, so the bubble stays until
            // the view is redrawn for another reason.
            selectedPoint = null;
            return false;
        }
    }

    private class SleepWeekLayer extends SleepLayer {

        public SleepWeekLayer() {
            super();
            // Seven weekday labels; with dayCount 7 the last bar sits at 44 + 6 * 48 = 332.
            labels = weekdayNames;
            barSpacing = 48f;
            barWidthDp = 20;
        }

    }

    private class SleepMonthLayer extends SleepLayer {

        public SleepMonthLayer() {
            super();
            // As in the motion month layer, only 28 to 31 days set labels and spacing; every case
            // puts the last bar near 345.5, such as 36.5 + 27 * 11.4444 for 28 days.
            if (dayCount == 31) {
                labels = monthDayNames;
                barSpacing = 10.3f;
            } else if (dayCount == 30) {
                labels = Arrays.copyOfRange(monthDayNames, 0, 30);
                barSpacing = 10.65517f;
            } else if (dayCount == 29) {
                labels = Arrays.copyOfRange(monthDayNames, 0, 29);
                barSpacing = 11.0357f;
            } else if (dayCount == 28) {
                labels = Arrays.copyOfRange(monthDayNames, 0, 28);
                barSpacing = 11.4444f;
            }
            barWidthDp = 5;
        }

    }

    private class SleepYearLayer extends SleepLayer {

        public SleepYearLayer() {
            super();
            // Twelve month labels; the last bar sits at 41 + 11 * 27.0909, about 339.
            labels = monthNames;
            barSpacing = 27.0909f;
            barWidthDp = 14;
        }

    }
}
