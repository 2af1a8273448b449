package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One drawing layer of a {@link BaseChartView}. Each time the chart's mapping changes the view
 * hands it to every layer in the order they were added ({@link #applyTransformer}), then draws
 * them in that order; touches go to the last added layer first.
 * <p>A layer takes the mapping under whichever name it overrides: {@link #onTransformChanged},
 * {@link #layout(ChartArea)} or {@link #layout(CoordinateMapper)}; the others do nothing.
 */
public interface ChartLayer extends ChartTouchListener {

    void draw(Canvas canvas);

    /**
     * All three methods are called, so a layer that overrides more than one gets the mapping more
     * than once. The casts always hold because ChartTransformer implements both types.
     */
    default void applyTransformer(ChartTransformer transformer) {
        onTransformChanged(transformer);
        layout((ChartArea) transformer);
        layout((CoordinateMapper) transformer);
    }

    default void onTransformChanged(ChartTransform transform) {
    }

    default void layout(ChartArea area) {
    }

    default void layout(CoordinateMapper mapper) {
    }

    /**
     * Passes the event to {@link #onTouch(MotionEvent, ChartView)} when the chart is a ChartView.
     */
    default boolean onTouchEvent(MotionEvent event, ChartTouchHelper helper) {
        BaseChartView view = helper.getView();
        // In any other BaseChartView the layer takes no touches and returns false.
        return view instanceof ChartView && onTouch(event, (ChartView) view);
    }

    @Override
    default boolean onTouch(MotionEvent event, ChartView view) {
        return false;
    }
}
