/*
 * Adapts ChartRenderer to the ChartLayer interface for a single series: each new transformer lays
 * the series out again, draw renders it, and touch events are never consumed.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTouchHelper;
import com.yf.lib.ui.views.chart.ChartTransformer;

public class ChartView extends ChartRenderer implements ChartLayer {

        /**
         * A new view holds an empty series until setSeries replaces it.
         */
        private ChartSeries series = new ChartSeries();;
        
        public void setSeries(ChartSeries series){
        	this.series = series;
        }

		@Override
		public boolean onTouchEvent(MotionEvent event, ChartTouchHelper helper) {
			return false;
		}

		@Override
		public void applyTransformer(ChartTransformer transformer) {
			setTransformer(transformer);
			layoutSeries(series);
		}

		@Override
		public void draw(Canvas canvas) {
			draw(canvas, series);
		}

		@Override
		public Paint getBarPaint() {
			return super.getBarPaint();
		}

}
