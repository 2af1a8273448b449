package com.yf.lib.ui.views.chart;

import android.view.MotionEvent;

/**
 * A layer that prepares itself from a {@link DrawContext} and takes touches with the chart view.
 */
public interface ChartComponent extends ChartLayer {

    void prepare(DrawContext context);

    boolean onTouch(MotionEvent event, BaseChartView view);

    /**
     * The transformer is handed over as a DrawContext only, so onTransformChanged and the layout
     * methods are never called on a component.
     */
    @Override
    default void applyTransformer(ChartTransformer transformer) {
        prepare(transformer);
    }

    @Override
    default boolean onTouchEvent(MotionEvent event, ChartTouchHelper helper) {
        // Every BaseChartView is passed, not only a ChartView.
        return onTouch(event, helper.getView());
    }
}
