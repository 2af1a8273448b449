/*
 * Draws sleep stages as a strip of equal-height coloured columns. setSleepColumn parses a string
 * into (second, stage) pairs, adds each second as a point at y = 3 to the inner
 * ColumnChartRenderer, and builds a matching colour array. The chart base calls onLayout to map
 * the points to pixels and onDraw to paint them. Each column runs from one point's x to the next,
 * and the last column runs to the content's right edge.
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

public class SleepColumnChartView extends BaseChartView {

    private ColumnChartRenderer columnRenderer = new ColumnChartRenderer();

    public SleepColumnChartView(Context context) {
        this(context, null);
    }

    public SleepColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepColumnChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addRenderer(columnRenderer);
    }

    /**
     * The y range runs from 3 down to -0.5, so every point sits at y = 3, the top of that range; x
     * runs from 0 to maxX in the same units as the parsed seconds.
     */
    public void setMaxX(int maxX) {
        setRect(new RectF(0, 3, maxX, -0.5f));
    }

    public void setXLabel(String[] xLabels) {
        columnRenderer.setXLabels(xLabels);
    }

    public void setSleepColumn(String sleepColumn) {
        // Drops both the old values and the mapped points, so nothing is drawn until the next
        // onLayout maps the new series.
        columnRenderer.clearPoints();

        int[] data = BytesUtil.parseIntegers(sleepColumn);
        // Integers are read as (second, stage) pairs, and an odd trailing integer is ignored.
        int len = data.length / 2;
        int[] colors = new int[len];

        Resources res = getResources();
        int deepColor = res.getColor(R.color.deep_sleep_color);
        int lightColor = res.getColor(R.color.light_sleep_color);
        int wakeColor = res.getColor(R.color.wake_sleep_color2);

        for (int i = 0; i < len; i++) {
            int sec = data[i * 2];
            int val = data[i * 2 + 1];

            columnRenderer.addPoint(new PointF(sec, 3));
            // Stage 1 gets the light colour, 2 the deep colour, and 0 or any other value the wake
            // colour.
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
        // colors[i] belongs to the i-th added point, and onDraw indexes it by the position of the
        // mapped point.
        columnRenderer.colors = colors;
        refresh();
    }

    /**
     * Ratio of data x to pixel x from the last onLayout, or 0 before any layout.
     */
    public float getScale() {
        return columnRenderer.getScale2();
    }

    public List<PointF> getDispListPoints() {
        if (null == columnRenderer) {
            return null;
        }
        // The pixel points from the last onLayout, or null after setSleepColumn until layout runs
        // again.
        return columnRenderer.getPoints();
    }

    /**
     * Keeps the data values through PointSeries and the pixel points mapped from them in onLayout.
     */
    private class ColumnChartRenderer extends PointSeries implements ChartRenderer {
        private ChartLayoutHelper chartData;
        private Paint barPaint, linePaint;
        private List<PointF> points = new ArrayList<PointF>();
        private int[] colors;
        private String[] xLabels;
        private float scale;
        private float textSize;

        ColumnChartRenderer() {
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
            // mapPoints turns data values into pixel points using the chart's rect; onDraw reads
            // only these mapped points.
            points = chartData.mapPoints(getValues());

            int len = getValues().size() - 1;
            if (len < 0) {
                return;
            }
            // A last point at pixel x 0 would give an infinite ratio, so scale is set to 0
            // instead.
            if (points.get(len).x == 0) {
                scale = 0;
            } else {
                scale = ((PointF) getValues().get(len)).x / points.get(len).x;
            }
            // Rounds to two decimals: 3600 s mapped to 900 px gives 4.0, and 3.14159 becomes 3.14.
            scale = Math.round(scale * 100) / 100F;

            linePaint.setStrokeWidth(4 * chartData.getDensity());
            textSize = 12 * chartData.getDensity();
            linePaint.setTextSize(textSize);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (null != points && points.size() > 0) {
                PointF skyPoint;
                // Starting at the first point lets a single-point series skip the loop and still
                // draw its column to the right edge.
                PointF groundPoint = points.get(0);
                float bottom = chartData.getContentRect().bottom;

                int len = points.size() - 1;
                for (int i = 0; i < len; i++) {
                    skyPoint = points.get(i);
                    groundPoint = points.get(i + 1);
                    // Each column spans from this point's x to the next point's x, and from the
                    // point's y down to the content bottom.
                    barPaint.setColor(colors[i]);
                    canvas.drawRect(skyPoint.x, skyPoint.y, groundPoint.x, bottom, barPaint);
                }

                if (null != groundPoint) {
                    // The last stage fills from the last point to the content's right edge.
                    barPaint.setColor(colors[len]);
                    canvas.drawRect(groundPoint.x, groundPoint.y, chartData.getContentRect().right, bottom, barPaint);
                }
            }
        }

        public void setXLabels(String[] xLabels) {
            this.xLabels = xLabels;
        }

        public float getScale2() {
            return scale;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, BaseChartView chartView) {
            // Touch events are not consumed.
            return false;
        }

        public List<PointF> getPoints() {
            return points;
        }
    }
}
