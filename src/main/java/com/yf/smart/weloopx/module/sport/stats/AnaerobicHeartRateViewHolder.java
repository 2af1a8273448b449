/*
 * Shows heart-rate figures for one group: icon and title from AnaerobicActions, average and
 * maximum as whole numbers, and a line chart. bind fills the text fields first. It then asks
 * SportChartUtils.buildAnaerobicChart for chart data and passes that to bindChart, which
 * configures the LabelChartView in one chained call and redraws it.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.base.widget.chartview.LabelChartView;
import com.yf.smart.weloopx.module.sport.anaerobic.AnaerobicActions;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;
import com.yf.smart.weloopx.util.SportChartUtils;

public class AnaerobicHeartRateViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    private ImageView iconView;

    private OutstandingNumberTextView averageView;

    private OutstandingNumberTextView maxView;

    private Context context;

    private LabelChartView chartView;


    public AnaerobicHeartRateViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        averageView = (OutstandingNumberTextView) itemView.findViewById(R.id.tvAveValue);
        maxView = (OutstandingNumberTextView) itemView.findViewById(R.id.tvMaxValue);
        chartView = (LabelChartView) itemView.findViewById(R.id.lcvChart);
        context = itemView.getContext();
    }

    public void bind(final AnaerobicHeartRateGroupEntity groupEntity) {
        iconView.setImageResource(AnaerobicActions.getActionIcon(groupEntity.getActionType()));
        // Here the count passed to the title comes from the entity's getActionCount rather than a
        // list size.
        titleView.setText(AnaerobicActions.getActionText(context, groupEntity.getActionType(),
                groupEntity.getActionCount()));
        // Average and maximum are cast to int, which drops any fraction; e.g. 142.8 shows as 142.
        averageView.setText(String.valueOf((int) groupEntity.getAverage()));
        maxView.setText(String.valueOf((int) groupEntity.getMax()));

        bindChart(SportChartUtils.buildAnaerobicChart(groupEntity));

    }


    /**
     * A null chart result returns without configuring or refreshing the chart.
     */
    private void bindChart(final ChartDataEntity data) {
        if (data == null) {
            return;
        }

        int[] fillColor = new int[]{ContextCompat.getColor(context, R.color.bpm_curve_color_)};

        // Each setter returns the chart, so the whole configuration is one chain. Values, axis
        // labels, limits, points and ranges all come from the same ChartDataEntity.
        chartView
                .setValues(data.getYValues())
                .setYAxisLabels(data.getGridValues(), data.getYLabels())
                .setXAxisLabels(data.getXValues(), data.getXLabels())
                .setDataLimits(data.getScaleMin(), data.getScaleMax(), data.getScaleStep(), data.getOffset())
                .setRounded(true)
                .setUnit("min")
                .setBaseline(Boolean.FALSE, 0)
                .setFilled(true)
                .setColors(fillColor)
                .setGradientStart(0xfffff2f3)
                .setGradientEnd(0x00ffffff)
                .setShowGrid(true)
                .setYAxisFirstGrid(data.isHighlightVisible())
                .setPoints(data.getLineValues(), data.getFillValues())
                .setRange(data.getBaseValues(), data.getTopValues());

        // Needed after the chain so the new configuration is drawn.
        chartView.refresh();
    }

}
