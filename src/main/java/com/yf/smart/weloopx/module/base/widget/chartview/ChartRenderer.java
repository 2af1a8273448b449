/*
 * Turns a ChartSeries into Path and Paint state and draws it on a Canvas, as stepped bars, a
 * smoothed or straight line with optional fill, or separately shaded segments. layoutSeries must
 * run before draw. It maps the series through the current ChartTransformer, styles the line or bar
 * paint, and computes baseY from the content rect and scale. It then rebuilds the baseline, dashed
 * marker lines, range bands and curve or segment paths. draw only reads these fields, so any
 * change of data or transformer needs a new layout pass.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.chart.ChartTransformer;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartRenderer {

    private Path verticalLinesPath = null;

    /**
     * Largest horizontal gap, in pixels, at which buildCurve may join two points with a straight
     * line instead of a cubic curve.
     */
    private int smoothThreshold = 20;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dashPaint; //用于verticalLinesPath

    private ChartTransformer transformer;
    /**
     * One gradient fill and stroke per segment; null when the series has no segments, which is how
     * draw chooses segment drawing over single-curve drawing.
     */
    private List<ShadedPaths> segmentFills;
    private Shader gradientShader;
    private Path fillPath;
    private Path linePath;
    private Path baselinePath;
    private RectF bounds;
    private float unitSize;
    private RectF zoomRect;
    private float pointX;
    private float pointY;
    private float ctrlX1;
    private float ctrlX2;
    private float ctrlY1;
    private float ctrlY2;
    /**
     * Y of the baseline that fills, bars, bands and marker lines run down to; set in prepareSeries
     * on each layout pass.
     */
    private float baseY;
    private Path rangePath;

    ChartRenderer() {
        linePaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFBDD6F1);

        baselinePaint.setStyle(Paint.Style.STROKE);
        baselinePaint.setColor(0xFFEEEEEE);
        baselinePaint.setStrokeWidth(5);

        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        rangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private final int defaultColor = 0xFFFFF2F2;

    private final int emptyColor = Color.WHITE;

    /**
     * When zoomRect is set, a separate transformer gets the caller's content rect with zoomRect as
     * viewport, leaving the caller's object unchanged; unitSize still takes the scale of the
     * transformer passed in.
     */
    public void setTransformer(ChartTransformer transformer) {
        this.transformer = transformer;

        if (zoomRect != null) {
            this.transformer = new ChartTransformer();
            this.transformer.setContentRect(transformer.getContentRect());
            this.transformer.setViewport(zoomRect);
            this.transformer.update();
        }
        unitSize = transformer.getScale();
    }

    /**
     * The series is mapped to screen points first, the bars or line paint are styled from those
     * points, and prepareSeries builds the paths last.
     */
    void layoutSeries(ChartSeries s) {
        s.applyTransform(transformer);
        if (s.isStepped()) {
            layoutBars(s);
        } else {
            layoutLine(s);
        }
        prepareSeries(s);
    }

    private void layoutBars(ChartSeries s) {

        bounds = transformer.getContentRect();
        List<PointF> points = s.getTransformedPoints();


        // Vertical gradient from baseY up to y 0 with the middle colour at 30%; drawGradientBars
        // later replaces it with a per-bar shader.
        Shader shader = new LinearGradient(0, baseY,
                0, 0, new int[]{s.getGradientStart(), s.getGradientMid(), s.getGradientEnd()}, new float[]{0, 0.3f, 1}, Shader.TileMode.CLAMP);
        barPaint.setShader(shader);

        // bar width assumes at least 30 slots
        int size = 30 > points.size() ? 30 : points.size();
        // The span from the first bar to the right edge is divided by 1.5 times the slot count,
        // leaving gaps between bars; e.g. 10 points use 30 slots, so a 900 px span gives 900 / (30
        // + 15) = 20 px, while 40 points give 900 / 60 = 15 px.
        float strokewidth = (bounds.right - points.get(0).x) / (size + size / 2);

        barPaint.setStrokeWidth(strokewidth);
        float offset = barPaint.getStrokeWidth();
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            // Shifting right by half the stroke width makes each bar, drawn centred on x, start at
            // the original x.
            pointF.set(pointF.x + (offset / 2f), pointF.y);

        }
        s.setTransformedPoints(points);
    }

    private void layoutLine(ChartSeries s) {
        // One colour gives a plain stroke; two or more become a vertical gradient over the content
        // rect, evenly spaced because no positions are given and mirrored beyond it; no colours
        // fall back to dark grey.
        if (s.getColors() != null && s.getColors().length > 0) {
            if (s.getColors().length == 1) {
                linePaint.setColor(s.getColors()[0]);
            } else {
                this.bounds = transformer.getContentRect();
                Shader shader = new LinearGradient(bounds.left, bounds.top,
                        bounds.left, bounds.bottom, s.getColors(), null,
                        Shader.TileMode.MIRROR);
                linePaint.setShader(shader);
            }
        } else {

            linePaint.setColor(0xFF333333);
        }

        linePaint.setStrokeWidth(s.getLineWidth());
    }


    private void prepareSeries(ChartSeries s) {

        shadowPaint.setColor(s.getShadowColor());
        shadowPaint.setStrokeWidth(s.getLineWidth());
        shadowPaint.setShadowLayer(s.getShadowRadius(), s.getShadowDx(),
                s.getShadowRadius(), s.getShadowColor());

        linePath = new Path();
        fillPath = new Path();
        baselinePath = new Path();
        baselinePaint.setStrokeWidth(transformer.getScale() * 1);
        bounds = transformer.getContentRect();
        // Baseline sits 12 scale units plus 36 px above the content bottom; e.g. bottom 800 and
        // scale 2 give 800 - 24 - 36 = 740.
        baseY = bounds.bottom - unitSize * 12.0f - 36.0f;
        // An exception from layoutBaseline, such as get(0) on an empty raw point list, is logged
        // and layout carries on without a baseline.
        try {

            layoutBaseline(s);
        } catch (Exception e) {
            Logger.info(ChartRenderer.class.getSimpleName(), e.getMessage());
        }
        layoutVerticalLines(s);

        // Segments, when present, replace both the single curve and the range bands.
        if (s.getSegments() == null || s.getSegments().isEmpty()) {
            segmentFills = null;
            if (s.getTransformedPoints() != null) {
                layoutCurve(s);
            }
            if (s.hasRange()) {
                layoutRangeBands(s);
            }
        } else {
            layoutSegments(s);
        }
    }


    /**
     * Each mapped marker moves right by half the current bar width, matching the shift in
     * layoutBars, and gets a dash from the top of the content rect to getBottomY; with the bar
     * paint at its default width of 0 the markers stay in place.
     */
    private void layoutVerticalLines(ChartSeries s) {
        List<PointF> markerPointsMapped = s.getMarkersMapped();
        if (markerPointsMapped == null || markerPointsMapped.isEmpty()) {
            return;
        }

        float offset = barPaint.getStrokeWidth();
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(0xFFCCCCCC);
        dashPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect ef = new DashPathEffect(new float[]{20, 15}, 1);
        dashPaint.setPathEffect(ef);
        dashPaint.setStrokeWidth(transformer.getScale() * 1);

        verticalLinesPath = new Path();
        verticalLinesPath.reset();
        for (int i = 0; i < markerPointsMapped.size(); i++) {
            PointF pointF = markerPointsMapped.get(i);
            pointF.set(pointF.x + (offset / 2f), pointF.y);
            verticalLinesPath.moveTo(pointF.x, bounds.top);
            verticalLinesPath.lineTo(pointF.x, getBottomY());
        }

    }

    /**
     * Shades from baseY to the content top everywhere outside the ranges: from the left edge to
     * the first start, from each end to the next start, and from the last end to the right edge.
     * With starts [a] and ends [b] it covers left..a and b..right; with no ranges it covers
     * left..right. endPoints needs at least as many entries as startPoints.
     */
    private void layoutRangeBands(ChartSeries s) {

        List<PointF> pointF = s.getTransformedPoints();
        List<PointF> startPoints = s.getRangeStartPoints();
        List<PointF> endPoints = s.getRangeEndPoints();
        rangePaint.setColor(0xFFF2F6FF);
        float left = pointF.get(0).x + bounds.left + (s.getLineWidth() / 2f);
        float right = pointF.get(pointF.size() - 1).x + bounds.left;


        rangePath = new Path();

        if (startPoints != null && startPoints.size() > 0) {
            for (int i = 0; i < startPoints.size(); i++) {
                PointF point = startPoints.get(i);
                rangePath.moveTo(point.x, baseY);
                rangePath.lineTo(point.x, bounds.top);

                if (i == 0) {
                    rangePath.lineTo(left, bounds.top);
                    rangePath.lineTo(left, baseY);
                } else {
                    PointF endpoint = endPoints.get(i - 1);

                    rangePath.lineTo(endpoint.x, bounds.top);
                    rangePath.lineTo(endpoint.x, baseY);
                }

                if (i == startPoints.size() - 1) {

                    PointF endpoint = endPoints.get(i);

                    rangePath.moveTo(right, baseY);
                    rangePath.lineTo(right, bounds.top);

                    rangePath.lineTo(endpoint.x, bounds.top);
                    rangePath.lineTo(endpoint.x, baseY);
                }
            }


        } else {
            rangePath.moveTo(right, baseY);
            rangePath.lineTo(right, bounds.top);
            rangePath.lineTo(left, bounds.top);
            rangePath.lineTo(left, baseY);


        }

    }

    /**
     * A non-stepped series needs two points to form a line; with fewer, no curve or fill is built.
     */
    private void layoutCurve(ChartSeries s) {
        List<PointF> tPoints = s.getTransformedPoints();

        int sz = tPoints.size();

        if (!s.isStepped() && sz < 2) {
            return;
        }

        float lowestY = findMinY(tPoints);
        // Gradient runs from lowestY to 90% of the way to baseY and clamps beyond; e.g. lowestY
        // 100 and baseY 500 end it at 460.
        float maxY = (float) (lowestY + ((baseY - lowestY) * 0.9));
        gradientShader = new LinearGradient(0, lowestY, 0, maxY, s.getGradientStart(), s.getGradientEnd(), Shader.TileMode.CLAMP);
        if (s.isRounded()) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            if (s.isFilled()) {
                buildCurve(tPoints, fillPath, s);
                closeArea(s, fillPath);
            }
            buildCurve(tPoints, linePath, s);
        } else {
            linePaint.setStrokeCap(Paint.Cap.SQUARE);
            layoutLinearPath(s);
        }
    }

    /**
     * Gives the smaller y of the last two points, and 0 when the list has fewer than two points.
     */
    private float findMinY(List<PointF> tPoints) {
        float lowestY = 0;
        for (int i = 1; i < tPoints.size(); i++) {
            lowestY = Math.min(tPoints.get(i - 1).y, tPoints.get(i).y);
        }
        return lowestY;
    }

    /**
     * Nothing is drawn until a layout pass has created baselinePath. The baseline, marker lines
     * and range bands are drawn before the series, so the series paints over them.
     */
    public void draw(Canvas canvas, ChartSeries series) {
        if (baselinePath == null) {
            return;
        }

        if (series.isSelected()) {
            canvas.drawPath(baselinePath, baselinePaint);
        }

        if (segmentFills != null && segmentFills.size() > 0) {

            drawGradientSegments(canvas);
            drawVerticalLines(canvas);
        } else {

            drawVerticalLines(canvas);

            if (series.hasRange()) {
                drawRangeBands(canvas);
            }

            if (series.isRounded()) {

                drawRounded(canvas, series);

            } else if (series.isStepped()) {

                drawGradientBars(canvas, series);
            } else {

                drawFillAndLine(canvas);
            }
        }
    }


    private void drawFillAndLine(Canvas canvas) {
        canvas.drawPath(fillPath, fillPaint);

        canvas.drawPath(linePath, linePaint);
    }

    /**
     * x is offset by the content rect's left edge and y is used as mapped; fillPath follows
     * linePath point for point and is then closed down to the baseline.
     */
    private void layoutLinearPath(ChartSeries s) {
        List<PointF> tPoints = s.getTransformedPoints();
        int sz = tPoints.size();

        for (int i = 0; i < sz; i++) {
            PointF pt = tPoints.get(i);
            pointX = bounds.left + pt.x;
            pointY = pt.y;
            if (i == 0) {
                if (s.isFilled()) {
                    fillPath.moveTo(pointX, pointY);
                }
                linePath.moveTo(pointX, pointY);
            } else {
                if (s.isFilled()) {
                    fillPath.lineTo(pointX, pointY);
                }
                linePath.lineTo(pointX, pointY);
            }
        }
        if (s.isFilled()) {
            closeArea(s, fillPath);
        }
    }

    private void drawRounded(Canvas canvas, ChartSeries series) {

        if (series.isFilled()) {
            canvas.drawPath(fillPath, fillPaint);
        }

        canvas.drawPath(linePath, linePaint);
    }

    private void drawGradientSegments(Canvas canvas) {
        for (ShadedPaths paths : segmentFills) {
            fillPaint.setShader(paths.shader);
            canvas.drawPath(paths.fillPath, fillPaint);
            canvas.drawPath(paths.strokePath, linePaint);
        }
    }

    private void drawRangeBands(Canvas canvas) {

        if (rangePath != null) {
            canvas.drawPath(rangePath, rangePaint);
        }


    }

    /**
     * Each pair of neighbours becomes a cubic with both control points at the horizontal midpoint,
     * the first at y1 and the second at y2, giving an S-shaped step. A straight line is used
     * instead when the points are at most smoothThreshold apart and y changes with the same sign
     * as in the previous pair. The first pair always curves because trend starts at 0. E.g. x1
     * 100, x2 115 after a pair with increasing y, and y2 > y1, gives lineTo.
     */
    private void buildCurve(List<PointF> tPoints, Path path, ChartSeries s) {
        float trend = 0;
        for (int i = 0; i < tPoints.size() - 1; i++) {

            float x1 = tPoints.get(i).x + bounds.left + (s.getLineWidth() / 2f);
            float y1 = tPoints.get(i).y;
            float x2 = tPoints.get(i + 1).x + bounds.left;
            float y2 = tPoints.get(i + 1).y;

            float _mx = (x1 + x2) / 2f;
            float _my = y1;
            float _mx2 = (x1 + x2) / 2f;
            float _my2 = y2;
            ctrlX1 = _mx;
            ctrlY1 = _my;
            ctrlX2 = _mx2;
            ctrlY2 = _my2;

            if (i == 0) {
                path.moveTo(x1, y1);
            }
            if (((x2 - x1) <= smoothThreshold)
                    && ((trend > 0 && y2 - y1 > 0) || (trend < 0 && y2 - y1 < 0))) { // line
                path.lineTo(x2, y2);
                trend = y2 - y1;
            } else { // else smooth curve
                trend = y2 - y1;
                path.cubicTo(ctrlX1, ctrlY1, ctrlX2, ctrlY2, x2, y2);
            }

        }
    }

    /**
     * Closes fillPath down to the baseline below the last point and back below the first, so the
     * fill covers the area under the curve; stepped series span from the left edge of the first
     * bar to the content width.
     */
    private void closeArea(ChartSeries s, Path fillPath) {
        List<PointF> tPoints = s.getTransformedPoints();
        int sz = tPoints.size();

        boolean isStepped = s.isStepped();

        if (!isStepped && sz < 2) {
            return;
        }

        float startX;
        float startY;
        float endX;
        float endY;
        float barWidth = barPaint.getStrokeWidth();

        if (isStepped) {
            startY = baseY;
            startX = tPoints.get(0).x - barWidth / 2;
            endX = bounds.width();
            endY = baseY;
        } else {
            startX = bounds.left + tPoints.get(0).x + (s.getLineWidth() / 2f);
            startY = baseY;
            endX = bounds.left + tPoints.get(sz - 1).x;
            endY = baseY;
        }

        fillPath.lineTo(endX, endY);
        fillPath.lineTo(startX, startY);
        fillPath.close();
        if (s.isGradientEnabled()) {
            fillPaint.setShader(gradientShader);
        }
    }

    /**
     * Same closing as the non-stepped case of closeArea for one segment; get(0) is read without a
     * size check, so the segment must not be empty.
     */
    private void closeSegmentArea(List<PointF> segmentPoints, Path fillPath,
                                  ChartSeries s) {
        int sz = segmentPoints.size();

        float startX;
        float startY;
        float endX;
        float endY;

        startY = baseY;
        startX = bounds.left + segmentPoints.get(0).x + (s.getLineWidth() / 2f);
        endX = bounds.left + segmentPoints.get(sz - 1).x;
        endY = baseY;

        fillPath.lineTo(endX, endY);
        fillPath.lineTo(startX, startY);
        fillPath.close();

    }

    /**
     * Each segment gets a gradient from its own points, and buildCurve runs twice so the fill path
     * can be closed while the stroke path stays open.
     */
    private void layoutSegments(ChartSeries s) {
        segmentFills = new ArrayList<ShadedPaths>();
        List<List<PointF>> segments = s.getSegments();
        for (List<PointF> segmentPoints : segments) {
            Path pathFill = new Path();
            Path pathLine = new Path();
            float lowestY = findMinY(segmentPoints);
            float maxY = (float) (lowestY + ((baseY - lowestY) * 0.9));
            Shader shader = new LinearGradient(0, lowestY, 0, maxY,
                    s.getGradientStart(), s.getGradientEnd(), Shader.TileMode.CLAMP);
            ShadedPaths segmentPaths = new ShadedPaths(shader, pathFill,
                    pathLine);

            buildCurve(segmentPoints, pathFill, s);
            closeSegmentArea(segmentPoints, pathFill, s);
            buildCurve(segmentPoints, pathLine, s);
            segmentFills.add(segmentPaths);

        }
    }

    /**
     * Raw points give the baseline span when present; otherwise transformed points do, from the
     * first bar's left edge to the content width. The line is laid out only for a selected series
     * with startX above 0, which also skips it when there are no points.
     */
    private void layoutBaseline(ChartSeries s) {
        float startX;
        float endX;
        float barWidth = barPaint.getStrokeWidth();
        if (s.getRawPoints() != null) {
            startX = bounds.left + s.getRawPoints().get(0).x + (s.getLineWidth() / 2f);
            endX = bounds.left
                    + s.getRawPoints().get(s.getRawPoints().size() - 1).x;
        } else if (s.getTransformedPoints() != null && !s.getTransformedPoints().isEmpty()) {
            startX = s.getTransformedPoints().get(0).x - barWidth / 2;
            endX = bounds.width();
        } else {
            startX = endX = 0;
        }
        if (s.isSelected()) {
            if (startX > 0) {
                baselinePath.reset();
                baselinePath.moveTo(startX, baseY);
                baselinePath.lineTo(endX, baseY);
            }
        }
    }

    /**
     * Each bar gets its own gradient from baseY to its top with the mid colour halfway, replacing
     * the shader from layoutBars. It is drawn as a line of the bar stroke width from the point
     * down to getBottomY.
     */
    private void drawGradientBars(Canvas canvas, ChartSeries series) {
        List<PointF> tPoints = series.getTransformedPoints();
        for (int i = 0; i < tPoints.size(); i++) {
            PointF pt = tPoints.get(i);

            int[] colors = new int[3];
            colors[0] = series.getGradientStart();
            colors[1] = series.getGradientMid();
            colors[2] = series.getGradientEnd();
            gradientShader = new LinearGradient(0, baseY,
                    0, pt.y, colors, new float[]{0, 0.5f, 1f}, Shader.TileMode.CLAMP);
            barPaint.setShader(gradientShader);

            canvas.drawLine(pt.x, pt.y, pt.x, getBottomY(), barPaint);
        }
    }

    private void drawVerticalLines(Canvas canvas) {

        if (verticalLinesPath != null) {
            canvas.drawPath(verticalLinesPath, dashPaint);
        }

    }

    public Paint getBarPaint() {
        return barPaint;
    }

    /**
     * Stops bars and marker lines at the upper edge of the baseline stroke; e.g. baseY 740 with a
     * 2 px baseline gives 739.
     */
    public float getBottomY() {
        return baseY - (baselinePaint.getStrokeWidth() / 2f);
    }

}
