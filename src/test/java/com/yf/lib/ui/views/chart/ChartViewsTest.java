package com.yf.lib.ui.views.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.chartview.LabelChartView;
import com.yf.smart.weloopx.module.goal.widget.SleepColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics makes draw() really fill bitmap pixels. The colour checks below depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewsTest {

    /**
     * Exact measure specs give the view a size without a window. The chart maps its points only
     * once it has a size.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The night's sleep stages: each stage's column starts at its second mapped to pixels. */
    @Test
    public void sleepColumnsAreMappedOnceLaidOutAndDrawnInStageColours() {
        Context context = RuntimeEnvironment.getApplication();
        SleepColumnChartView chart = new SleepColumnChartView(context);
        // 1200 s across 720 px is 0.6 px per second, so 600 s lands at 360 px and 900 s at 540 px.
        chart.setMaxX(1200);
        // light from 0 s, deep from 600 s, awake from 900 s
        chart.setSleepColumn("0,1,600,2,900,0");
        // no size yet: nothing is mapped until the chart is laid out
        assertNull(chart.getDispListPoints());

        layout(chart, 720, 100);

        List<PointF> points = chart.getDispListPoints();
        assertEquals(3, points.size());
        assertEquals(0f, points.get(0).x, 0.01f);
        assertEquals(360f, points.get(1).x, 0.01f);
        assertEquals(540f, points.get(2).x, 0.01f);
        // y 3 is the top of the value rect
        assertEquals(0f, points.get(1).y, 0.01f);
        // seconds per pixel, from the last point: 900 / 540
        assertEquals(1.67f, chart.getScale(), 0.001f);

        // The bitmap is the same 720 × 100 as the layout, so pixel coordinates match the mapped x
        // values.
        Bitmap bitmap = Bitmap.createBitmap(720, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // x 100 lies in the light column (0–360), x 400 in deep (360–540), x 700 in awake
        // (540–720).
        assertEquals(context.getColor(R.color.light_sleep_color), bitmap.getPixel(100, 50));
        assertEquals(context.getColor(R.color.deep_sleep_color), bitmap.getPixel(400, 50));
        assertEquals(context.getColor(R.color.wake_sleep_color2), bitmap.getPixel(700, 50));
    }

    /** A heart-rate curve: the cursor layer follows a touch over the laid-out series. */
    @Test
    public void labelChartCursorReportsWhereTheTouchFallsOnTheSeries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        LabelChartView chart = new LabelChartView(context);
        parent.addView(chart);
        final List<Float> ratios = new ArrayList<Float>();
        chart.setDataLimits(0, 10, 0, 100)
                .setPoints(new float[]{0, 5, 10}, new float[]{10, 50, 90})
                .enableCursor()
                .setPositionListener(new LabelChartView.PositionListener() {
                    @Override
                    public void onPositionChanged(float ratio) {
                        ratios.add(ratio);
                    }
                });

        layout(parent, 1000, 500);
        // laying out puts the cursor at the first point
        assertEquals(1, ratios.size());
        assertEquals(0f, ratios.get(0), 0.001f);

        // the cursor takes at most one touch every 40 ms from its creation
        Thread.sleep(60);
        // Both the real clock and Robolectric's clock are moved past 40 ms, so the throttle passes
        // whichever one it reads.
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 750, 250, 0);
        chart.dispatchTouchEvent(down);

        assertEquals(2, ratios.size());
        // x 750 over a 1000 px wide series spanning x 0 to 10 gives ratio 0.75.
        assertEquals(0.75f, ratios.get(1), 0.001f);
        // touches outside the series' span are left alone
        Thread.sleep(60);
        // x 1200 lies beyond the 1000 px width.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 1200, 250, 0));
        assertEquals(2, ratios.size());
    }
}
