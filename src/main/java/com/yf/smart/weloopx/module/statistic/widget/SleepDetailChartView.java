/*
 * Draws a four-row horizontal bar chart of day counts, labelled excellent, good, normal and
 * poorer, against a total. The chart works in a 360 by 130 logical rectangle, which the
 * CoordinateMapper from ChartView maps to pixels. setData stores the counts and the total,
 * replaces every layer with a new ChartRenderer and refreshes. The renderer's layout turns each
 * count into a bar end point and a value string. draw then paints, per row, a label, a background
 * track, a filled bar, a star on the first row when its bar is non-empty, and a right-aligned
 * value. draw does nothing until layout has run.
 */
package com.yf.smart.weloopx.module.statistic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartView;
import com.yf.lib.ui.views.chart.CoordinateMapper;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.BitmapScaler;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailChartView extends ChartView {
    private float density;

    /**
     * Shared by every instance and filled only once, from the resources of the first view created.
     */
    static String[] labels;

    /**
     * Denominator for bar length. Each bar's share is its count divided by this value.
     */
    private int total;

    /**
     * The four counts in row order: excellent, good, normal, poorer.
     */
    private ArrayList<Integer> values = new ArrayList<>();

    /**
     * Star image for the first row. It is decoded and rescaled again on each layout.
     */
    Bitmap starBitmap;

    {
        // Runs after the ChartView constructor, so resources are already available.
        density = getResources().getDisplayMetrics().density;
    }

    public SleepDetailChartView(Context context) {
        this(context, null);
    }

    public SleepDetailChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepDetailChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (null == labels) {
            labels = new String[] {
                    getResources().getString(R.string.excellent),
                    getResources().getString(R.string.good),
                    getResources().getString(R.string.normal),
                    getResources().getString(R.string.poorer)};
        }

        // Logical drawing space. All the x and y constants in ChartRenderer are in these units.
        setRect(new RectF(0f, 0f, 360f, 130f));
    }

    /**
     * Clears the old values first, so each call leaves exactly four rows. A new renderer is added
     * each time, so its layout runs again with the new numbers.
     */
    public void setData(int excellentTime,
                        int goodTime,
                        int normalTime,
                        int poorTime, int totalTime) {
        values.clear();
        values.add(excellentTime);
        values.add(goodTime);
        values.add(normalTime);
        values.add(poorTime);
        total = totalTime;
        clearLayers();
        addLayer(new ChartRenderer());
        refresh();
    }

    /**
     * Logical length of a full bar. It starts at x 48 and ends at 308, which is where the track
     * ends.
     */
    private float getMaxProgress(){
        return 260f;
    }

    /**
     * Lays out and paints the four rows. Positions are computed in layout and reused by draw, so
     * draw depends on layout having run first.
     */
    private class ChartRenderer implements ChartLayer {

        PointF leftTop = new PointF();
        PointF rightTop = new PointF();
        PointF leftBottom = new PointF();
        float topY;
        float unit;
        float textSize;
        CoordinateMapper helper;
        Paint trackPaint;
        Paint progressPaint;
        // Bar colour of the first row
        Paint highlightPaint;
        Paint labelPaint;
        Paint valuePaint;
        Paint unitPaint;
        Paint starPaint;
        PointF leftTextPt = new PointF();
        PointF textRightPt = new PointF();
        Rect labelRect = new Rect();

        List<PointF> dotPoints;
        List<String> valuesStr;
        RectF rf = new RectF();

        ChartRenderer() {
            starPaint = new Paint();

            trackPaint = new Paint();
            trackPaint.setColor(getResources().getColor(R.color.motion_statistics_item_bg));
            trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            progressPaint = new Paint();
            progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            progressPaint.setColor(getResources().getColor(R.color.wake_sleep_color));

            highlightPaint = new Paint();
            highlightPaint.setColor(getResources().getColor(R.color.shallow_sleep_color));
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelPaint.setColor(getResources().getColor(R.color.item_txt_msg));

            valuePaint = new Paint();
            valuePaint.setAntiAlias(true);
            valuePaint.setStrokeWidth(1f);
            valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            valuePaint.setColor(getResources().getColor(R.color.best_date));

            unitPaint = new Paint();
            unitPaint.setAntiAlias(true);
            unitPaint.setStrokeWidth(1f);
            unitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            unitPaint.setColor(getResources().getColor(R.color.best_date));
        }

        @Override
        public void layout(CoordinateMapper helper) {
            this.helper = helper;

            PointF offset = new PointF(0f, 0f);
            helper.map(offset, offset);
            topY = offset.y + 0.5f * density;

            // unit is one eighth of a 12-unit text height mapped to pixels. Bar thickness, corner
            // radius, stub length and star placement are all measured in units.
            textSize = helper.mapLength(12f);
            unit = textSize / 8f;

            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_star_right);
            starBitmap = BitmapScaler.scale(starBitmap, 4 * unit);

            // Text sizes and stroke widths are a fixed 12 dp in pixels and don't change with the
            // chart mapping.
            float textDensity = 12f * density;
            labelPaint.setTextSize(textDensity);
            valuePaint.setTextSize(textDensity);
            unitPaint.setTextSize(textDensity);
            trackPaint.setStrokeWidth(textDensity);
            highlightPaint.setStrokeWidth(textDensity);
            progressPaint.setStrokeWidth(textDensity);


            StringBuffer concat = new StringBuffer();
            for (String label : labels) {
                concat.append(label);
            }
            labelPaint.getTextBounds(concat.toString(), 0, concat.length(), labelRect);

            dotPoints = new ArrayList<>();
            valuesStr = new ArrayList<>(values.size());
            String str = getResources().getString(R.string.unit_day);
            for (int i = 0; i < values.size(); i++) {
                int value = values.get(i);
                // Bar end x is 48 plus the row's share of 260. For example, 3 days out of 7 gives
                // 3/7 × 260 ≈ 111.4, so the bar ends at 159.4. Rows sit at y 29, 58, 87 and 116.
                float width = (((float) value / total) * getMaxProgress()) + 48f;
                dotPoints.add(new PointF(width, 29 + i * 29));
                String valueDesc = String.valueOf(value + str);
                valuesStr.add(i, valueDesc);
            }
            dotPoints = helper.mapPoints(dotPoints);
            // Fixed x anchors: 48 is the bar start, 346 is the right edge of the value text, 14 is
            // the label start and 308 is the track end.
            helper.map(new PointF(48, 0), leftTextPt);
            helper.map(new PointF(346, 0), textRightPt);
            helper.map(new PointF(14, 0), leftTop);
            helper.map(new PointF(308, 0), rightTop);
        }

        @Override
        public void draw(Canvas canvas) {
            if (helper == null) {
                return;
            }

            if (dotPoints == null || dotPoints.isEmpty()) {
                return;
            }

            // Stops at whichever is shorter, the values or the laid-out points.
            for (int i = 0; i < values.size(); i++) {
                if (i >= dotPoints.size()) {
                    break;
                }
                PointF dot = dotPoints.get(i);
                String label = labels[i];
                canvas.drawText(label, leftTop.x, dot.y, labelPaint);
                // The track spans from 4 units to 2 units above the row's text baseline, up to the
                // 308 end.
                rf.set(leftTextPt.x, dot.y - unit * 4, rightTop.x, dot.y - unit * 2);
                canvas.drawRoundRect(rf, unit, unit, trackPaint);
                Paint paint = progressPaint;
                if (i == 0) {
                    paint = highlightPaint;
                }
                float right = dot.x;
                // A bar shorter than 4 units, including an empty one, is drawn as a 2-unit stub so
                // the row still shows a mark.
                if(dot.x == leftTextPt.x || dot.x < leftTextPt.x + 4*unit){
                    right = leftTextPt.x + 2*unit;
                }
                rf.set(leftTextPt.x, dot.y - unit * 4, right, dot.y - unit * 2);
                canvas.drawRoundRect(rf, unit, unit, paint);
                // The star is shown only when the first row's mapped end differs from the bar
                // start, which in practice means its count is non-zero. It sits 2 units before the
                // bar end.
                if(i == 0 && dot.x != leftTextPt.x){
                    canvas.drawBitmap(starBitmap, right - 2*unit, dot.y - unit * 5, starPaint);
                }
                String s = valuesStr.get(i);
                float textWidth = valuePaint.measureText(s);
                // Right-aligns the value by subtracting its measured width from the 346 anchor.
                canvas.drawText(s, textRightPt.x - textWidth, dot.y, valuePaint);
            }
        }
        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            return false;
        }
    }
}
