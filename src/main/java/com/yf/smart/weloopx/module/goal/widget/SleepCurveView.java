/*
 * Draws sleep stages as a stepped chart whose column height grows with stage, framed by two
 * vertical lines and an optional pair of x labels. setSleepCurve parses a string into (second,
 * stage) pairs, adds each pair to the inner CurveRenderer as a point with y = 2^stage, and builds
 * a matching colour array. onLayout maps the points to pixels and sets density-based sizes, and
 * onDraw then paints the columns, lines and labels. onDraw depends on chartData and textSize from
 * onLayout.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.time.BytesUtil;
import com.yf.lib.ui.views.chart.BaseChartView;
import com.yf.lib.ui.views.chart.ChartLayoutHelper;
import com.yf.lib.ui.views.chart.ChartRenderer;
import com.yf.lib.ui.views.chart.PointSeries;
import com.yf.smart.weloopx.R;

import java.util.ArrayList;
import java.util.List;

public class SleepCurveView extends BaseChartView {

    private CurveRenderer curveRenderer = new CurveRenderer();

    public SleepCurveView(Context context) {
        this(context, null);
    }

    public SleepCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addRenderer(curveRenderer);
    }

    public void setMaxX(int maxX) {
        // The y range runs from 4 down to -0.5, so stage 2 (y = 4) matches the top of the range
        // while stage 0 (y = 1) and stage 1 (y = 2) sit lower.
        setRect(new RectF(0, 4, maxX, -0.5f));
    }

    public void setXLabel(String[] xLabels) {
        curveRenderer.setXLabels(xLabels);
    }

    public void setSleepCurve(String sleepCurve) {
        // Drops the old values and mapped points, so nothing is drawn until the next onLayout maps
        // the new series.
        curveRenderer.clearPoints();

        int[] data = BytesUtil.parseIntegers(sleepCurve);
        // Integers are read as (second, stage) pairs, and an odd trailing integer is ignored.
        int len = data.length / 2;
        int[] colors = new int[len];

        Resources res = getResources();
        int deepColor = res.getColor(R.color.deep_sleep_color);
        int lightColor = res.getColor(R.color.shallow_sleep_color);
        int wakeColor = res.getColor(R.color.wake_sleep_color);

        for (int i = 0; i < len; i++) {
            int sec = data[i * 2];
            int val = data[i * 2 + 1];

            // Height doubles per stage: 0 gives 1, 1 gives 2 and 2 gives 4; a stage above 2 takes
            // the wake colour below but a height of 2^stage, e.g. 3 gives 8, beyond the range set
            // in setMaxX.
            curveRenderer.addPoint(new PointF(sec, (float) Math.pow(2, val)));
            // Stage 1 uses shallow_sleep_color and the wake colour comes from wake_sleep_color,
            // different resources from SleepColumnChartView.
            switch (val) {
                case 1:
                    colors[i] = lightColor;
                    break;
                case 2:
                    colors[i] = deepColor;
                    break;
                case 0:
                default:
                    colors[i] = wakeColor;
                    break;
            }
        }
        // colors[i] belongs to the i-th added point, matching the index used in onDraw.
        curveRenderer.colors = colors;
        refresh();
    }

    private class CurveRenderer extends PointSeries implements ChartRenderer {
        private ChartLayoutHelper chartData;
        private Paint barPaint, linePaint;
        private List<PointF> points = new ArrayList<PointF>();
        private int[] colors;
        private String[] xLabels;
        private float textSize;

        CurveRenderer() {
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(0xFF6E6E6E);
        }

        private void clearPoints() {
            clear();
            points = null;
        }

        @Override
        public void onLayout(ChartLayoutHelper chartData) {
            this.chartData = chartData;
            // Maps data values to pixels with the chart's rect; onDraw reads only these mapped
            // points.
            points = chartData.mapPoints(getValues());

            linePaint.setStrokeWidth(4 * chartData.getDensity());
            // textSize is 12 × density px and also sets the label band and line ends in onDraw.
            textSize = 12 * chartData.getDensity();
            linePaint.setTextSize(textSize);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (null != points && points.size() > 0) {
                PointF skyPoint;
                PointF groundPoint;
                float bottom = chartData.getContentRect().bottom;

                // Starting at the first point lets a one-point series still draw its single column
                // to the right edge.
                groundPoint = points.get(0);

                int len = points.size() - 1;
                for (int i = 0; i < len; i++) {
                    skyPoint = points.get(i);
                    groundPoint = points.get(i + 1);
                    barPaint.setColor(colors[i]);
                    // Columns stop two text heights above the bottom, leaving a band for the
                    // labels.
                    canvas.drawRect(skyPoint.x, skyPoint.y, groundPoint.x, bottom - textSize * 2, barPaint);
                }

                if (null != groundPoint) {
                    // The last stage runs from the last point to the content's right edge.
                    barPaint.setColor(colors[len]);
                    canvas.drawRect(groundPoint.x, groundPoint.y, chartData.getContentRect().right, bottom - textSize * 2, barPaint);
                }
            }

            // Vertical lines at the left and right content edges stop one text height above the
            // bottom.
            canvas.drawLine(chartData.getContentRect().left, chartData.getContentRect().top, chartData.getContentRect().left, chartData.getContentRect().bottom - textSize, linePaint);
            canvas.drawLine(chartData.getContentRect().right, chartData.getContentRect().top, chartData.getContentRect().right, chartData.getContentRect().bottom - textSize, linePaint);
            // Labels are drawn only when exactly two are given: the first 12 px in from the left
            // edge and the second right-aligned 12 px from the right edge, both on a baseline 12
            // px above the bottom.
            if (null != xLabels && xLabels.length == 2) {
                float x = chartData.getContentRect().left + 12;
                float y = chartData.getContentRect().bottom - 12;
                canvas.drawText(xLabels[0], x, y, linePaint);
                canvas.drawText(xLabels[1], chartData.getContentRect().right - linePaint.measureText(xLabels[1]) - 12, y, linePaint);
            }
        }

        public void setXLabels(String[] xLabels) {
            this.xLabels = xLabels;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, BaseChartView chartView) {
            // Touch events are not consumed.
            return false;
        }
    }
}
