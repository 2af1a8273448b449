package com.yf.lib.ui.views.chart;

import android.view.MotionEvent;

import java.util.List;

/**
 * Offers a chart view's touch events to its layers, the last added first, until one uses it.
 */
public class ChartTouchHelper {

    private final BaseChartView view;

    ChartTouchHelper(BaseChartView view) {
        this.view = view;
    }

    public BaseChartView getView() {
        return view;
    }

    boolean dispatch(MotionEvent event, List<ChartLayer> layers) {
        // Layers are walked from the last added, which is drawn on top, and the first layer that
        // returns true stops the walk.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        return false;
    }
}
