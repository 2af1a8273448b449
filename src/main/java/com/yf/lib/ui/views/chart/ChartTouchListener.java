package com.yf.lib.ui.views.chart;

import android.view.MotionEvent;

/**
 * Takes the touch events of a {@link ChartView}.
 */
public interface ChartTouchListener {

    /**
     * @return true when the event was used, which keeps it from the layers below
     */
    boolean onTouch(MotionEvent event, ChartView view);
}
