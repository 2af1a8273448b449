/*
 * Finds the LabelChartView with id lcvChart under a given root view and exposes fluent setters
 * that forward to it and return this for chaining. Every forwarding setter is skipped when the
 * lookup found nothing, so a layout without that view turns the calls into no-ops instead of
 * throwing. setRange only records rangeStart and rangeEnd on the binder itself and does not touch
 * the chart.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.view.View;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.chartview.LabelChartView;

public class ChartBinder {

    private long rangeStart;
    private long rangeEnd;
    private int labelCount = 4;

    private LabelChartView chartView;


    public ChartBinder(View rootView) {
        // findViewById returns null when the layout has no lcvChart, which is why every setter
        // checks chartView before using it.
        this.chartView = rootView.findViewById(R.id.lcvChart);
    }

    public LabelChartView getChartView() {
        return chartView;
    }

    public ChartBinder setValues(int[] values) {
        if (chartView != null) {
            chartView.setColors(values);
        }

        return this;
    }

    public ChartBinder setRange(long start, long end) {
        this.rangeStart = start;
        this.rangeEnd = end;

        return this;
    }

    /**
     * Calls the chart's enableCursor and changes nothing on the binder, so rangeStart and rangeEnd
     * keep their values.
     */
    public ChartBinder clear() {
        if (chartView != null) {
            chartView.enableCursor();
        }

        return this;
    }

    public ChartBinder setListener(LabelChartView.PositionListener listener) {
        if (chartView != null) {
            chartView.setPositionListener(listener);
        }

        return this;
    }

    public ChartBinder setAnimated(boolean animated) {
        if (chartView != null) {
            chartView.setFilled(animated);
        }

        return this;
    }

    /**
     * The colour given here becomes the chart's gradient start, while setFillColor's colour
     * becomes its gradient end.
     */
    public ChartBinder setLineColor(int color) {
        if (chartView != null) {
            chartView.setGradientStart(color);
        }

        return this;
    }

    public ChartBinder setFillColor(int color) {
        if (chartView != null) {
            chartView.setGradientEnd(color);
        }

        return this;
    }

    public ChartBinder setFillMidColor(int color) {
        if (chartView != null) {
            chartView.setFillMidColor(color);
        }

        return this;
    }
}
