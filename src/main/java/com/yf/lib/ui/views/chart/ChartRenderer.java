package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer that lays itself out with a {@link ChartLayoutHelper} and draws in {@link #onDraw}.
 */
public interface ChartRenderer extends ChartLayer {

    void onLayout(ChartLayoutHelper helper);

    void onDraw(Canvas canvas);

    boolean onTouchEvent(MotionEvent event, BaseChartView view);

    /**
     * This replaces ChartLayer's default, so onTransformChanged and the layout methods are never
     * called on a renderer.
     */
    @Override
    default void applyTransformer(ChartTransformer transformer) {
        onLayout(transformer);
    }

    @Override
    default void draw(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    default boolean onTouchEvent(MotionEvent event, ChartTouchHelper helper) {
        // Unlike ChartLayer's default, touches are passed for any BaseChartView, not only a
        // ChartView.
        return onTouchEvent(event, helper.getView());
    }
}
