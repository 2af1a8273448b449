package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A chart view whose layers can be replaced: {@link #clearLayers()}, then {@link #addLayer} and
 * {@link #refresh()}.
 */
public class ChartView extends BaseChartView {

    /**
     * Each constructor chains to the three-argument one, so construction is set up in one place;
     * defStyle defaults to 0.
     */
    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A layer added here shows on screen after refresh() or invalidateChart(), as the class
     * comment describes.
     */
    public void addLayer(ChartLayer layer) {
        addElement(layer);
    }

    public void clearLayers() {
        removeLayers();
    }

    /**
     * Same as {@link BaseChartView#refresh()}; subclasses whose own refresh() calls this get the
     * base one, not themselves again.
     */
    public void invalidateChart() {
        super.refresh();
    }
}
