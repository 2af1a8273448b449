/*
 * Draws a list of horizontal rows, one per ColumnData. Each row has a label on the left, a rounded
 * bar over a grey track whose length shows the row's share of the summed values, and a percentage
 * and value text on the right. setData passes the list to an inner renderer layer, which computes
 * each share and places one chart point per row at y equal to its index. setData then sets the
 * visible rect around those rows. On each transform change the renderer maps the points to screen
 * positions and scales the text and bar height, and draw lays out every row from those mapped
 * points.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.chart.ChartElement;
import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTouchListener;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.ChartView;
import com.yf.smart.weloopx.module.base.widget.FontLoader;

import java.util.List;

public class ColumnChartView extends ChartView {

    /**
     * The single layer that holds the rows and does all drawing. It is created in the constructor
     * so that setData can use it straight away.
     */
    ColumnRenderer renderer;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderer = new ColumnRenderer();
        addLayer(renderer);
    }

    public ColumnChartView setData(List<ColumnData> data) {
        renderer.setData(data);
        // The y range runs from -0.75 to size - 0.25, leaving 0.75 unit beyond the first row (y =
        // 0) and the last row (y = size - 1). For 3 items it spans -0.75 to 2.75.
        RectF rectF = new RectF(0f, data.size() - 0.25f, 1f, -0.75f);
        setRect(rectF);
        return this;
    }

    public void refresh() {
        invalidateChart();
    }


    private class ColumnRenderer extends ChartElement implements ChartLayer, ChartTouchListener {
        private List<PointF> points;
        private List<ColumnData> items;
        private ChartTransform chartInfo;
        /**
         * These are multiples of barHeight or half of it in draw, not pixel counts.
         */
        private int leftPadding = 4, rightPadding = 4, rightMargin = 4;

        private boolean dirty = false;
        /**
         * This unscaled size is multiplied by the transform scale for both the text and the bar
         * thickness.
         */
        private int textSize = 12;
        private float maxValue = 0;
        private Paint barPaint = new Paint();
        private Paint trackPaint;
        private Paint valuePaint;
        private Paint labelPaint;
        private float barHeight;


        RectF barRect, trackRect;

        public ColumnRenderer() {
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);

            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setColor(0xffefefef);

            valuePaint = new Paint();
            valuePaint.setAntiAlias(true);
            valuePaint.setColor(0xff757575);
            valuePaint.setTypeface(FontLoader.loadTypeface(ColumnChartView.this.getContext(), "fonts/dincond_bold.otf"));

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(0xff757575);

            barRect = new RectF();
            trackRect = new RectF();

        }

        public void setData(List<ColumnData> items) {
            this.items = items;
            // Sum of all values, truncated to an integer after each addition
            int maxValue = 0;
            for (ColumnData data : items) {
                maxValue = (int) (maxValue + data.value);
                if (data.value > this.maxValue) {
                    this.maxValue = data.value;
                }
            }

            clearPoints();

            for (int i = 0; i < items.size(); i++) {
                // One point per row at y = index. draw pairs the points with items by this same
                // index.
                addPoint(new PointF(0, i));
                ColumnData item = items.get(i);
                // Each share is the value over the truncated sum. For example, values 1.5, 2.5 and
                // 3 sum to 1, then 3, then 6, giving 0.25, about 0.42 and 0.5. With a zero sum,
                // percent keeps its earlier value, which is 0 for a new item.
                if (maxValue != 0) {
                    item.percent = item.value / maxValue;
                }
            }

        }

        @Override
        public void onTransformChanged(ChartTransform info) {
            chartInfo = info;
            // The mapped list is refreshed only here, so it can lag behind a later setData. The
            // size check in draw covers a list longer than items.
            this.points = info.mapPoints(getPoints());
            Logger.info("ColumnChartView", points.toString());
            valuePaint.setTextSize(textSize * info.getScale());
            labelPaint.setTextSize(textSize * info.getScale());
            // Bar thickness equals the scaled text size, so rows and text scale together.
            barHeight = textSize * info.getScale();
        }

        @Override
        public void draw(Canvas canvas) {
            RectF rect = chartInfo.getContentRect();

            if (points == null || points.isEmpty() || items == null || items.isEmpty()) {
                return;
            }

            for (int i = 0; i < points.size(); i++) {
                PointF pointF = points.get(i);

                // The mapped points may outnumber the current items, so rows stop at the end of
                // items.
                if (i >= items.size()) {
                    break;
                }
                ColumnData item = items.get(i);

                canvas.drawText(item.label, rect.left, pointF.y + barHeight / 2, labelPaint);

                // One decimal place when the ratio has a fractional part, none otherwise
                String percentStr;
                int percent = (int) item.percent;
                // Shares run from 0 to 1, so the cast gives 0 below 1 and only 0 and 1 print
                // without a decimal. For example, 0.25 becomes 25.0 and 1 becomes 100, each
                // followed by a full-width percent sign.
                if (item.percent - percent > 0) {
                    percentStr = String.format("%1$.1f\uff05", item.percent * 100);
                } else {
                    percentStr = String.format("%1$.0f\uff05", item.percent * 100);
                }


                float percentWidth = valuePaint.measureText(percentStr);
                float valueWidth = valuePaint.measureText(item.valueText);

                // The percent text ends rightMargin half-bars plus 10 scaled pixels left of the
                // content edge. The value text on the next line is right-aligned to the edge
                // itself.
                canvas.drawText(percentStr, rect.right - percentWidth - rightMargin * (barHeight / 2) - 10 * chartInfo.getScale(), pointF.y + barHeight / 2, valuePaint);
                canvas.drawText(item.valueText, rect.right - valueWidth, pointF.y + barHeight / 2, valuePaint);

                // With the current fields the bar starts 5 bar heights from the left edge. end
                // stops 4 bar heights plus 24 scaled pixels short of the right edge.
                float width = rect.left + leftPadding * barHeight + barHeight;
                float end = rect.right - (rightMargin + rightPadding) * barHeight / 2 - 24 * chartInfo.getScale();

                float trackEnd = end;
                // The length is at least one barHeight, so a 0% row still shows a round cap. For
                // example, barHeight 12, start-to-end 300 and percent 0.5 give (300 - 12) * 0.5 +
                // 12 = 156.
                float barLength = (end - width - barHeight) * item.percent + barHeight;

                // The bar is centred on the row and shifted 2 pixels down.
                barRect.set(width, pointF.y - barHeight / 2 + 2, barLength + width, pointF.y + barHeight / 2 + 2);

                // The gradient spans only the bar's own length, so even a short bar shows the full
                // start-to-end colour range.
                LinearGradient linearGradient = new LinearGradient(barRect.left, barRect.top, barRect.right, barRect.top, item.startColor, item.endColor, Shader.TileMode.MIRROR);
                barPaint.setShader(linearGradient);

                // The track shares the bar's vertical extent but always runs to end. It is drawn
                // first so the bar paints over it, and a radius of barHeight / 2 makes both
                // pill-shaped.
                trackRect.set(barRect);
                trackRect.right = trackEnd;
                canvas.drawRoundRect(trackRect, barHeight / 2, barHeight / 2, trackPaint);
                canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
            }

        }

        @Override
        public boolean onTouch(MotionEvent evt, ChartView parent) {
            // Touches are reported as not handled.
            return false;
        }
    }

    /**
     * One row holds a label, a raw value used for the share, and a preformatted valueText shown at
     * the right. percent is filled in by the renderer's setData.
     */
    public static class ColumnData {
        float percent;
        /**
         * The only constructor overwrites both colours, so these defaults are replaced for every
         * instance.
         */
        int startColor = Color.parseColor("#0cd80c");
        int endColor = Color.parseColor("#0cd80c");
        String label;
        float value;
        String valueText;

        public ColumnData(String label, float value, String valueText, int startColor, int endColor) {
            this.label = label;
            this.value = value;
            this.valueText = valueText;
            this.startColor = startColor;
            this.endColor = endColor;
        }
    }

}
