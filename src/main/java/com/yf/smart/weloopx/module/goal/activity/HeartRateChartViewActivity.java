/*
 * Shows one day's heart-rate readings as a line chart with a baseline, a summary of average,
 * maximum and minimum, and a list of entries. onCreate builds the views first, then
 * HeartRatePresenter loads data for the intent's date and calls showHeartRates. That callback
 * fills the summary, the chart and the list from a single HeartRateStats.
 */
package com.yf.smart.weloopx.module.goal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.ListDividerDecoration;
import com.yf.smart.weloopx.module.base.widget.chartview.LabelChartView;
import com.yf.smart.weloopx.module.goal.adapter.HeartRateAdapter;
import com.yf.smart.weloopx.module.goal.entity.HeartRateStats;
import com.yf.smart.weloopx.module.goal.presenter.HeartRatePresenter;
import com.yf.smart.weloopx.module.goal.presenter.HeartRateView;

import java.util.ArrayList;

public class HeartRateChartViewActivity extends BaseActivity implements HeartRateView {

    private LabelChartView chartView;
    /**
     * The x axis is marked every four hours across a 0 to 24 scale; values and labels are parallel
     * arrays and must stay the same length.
     */
    private static final float[] xValues = new float[]{0f, 4f, 8f, 12f, 16f, 20f, 24f};
    private static final String[] xLabels = new String[]{"0", "4", "8", "12", "16", "20", "24"};

    /**
     * Y axis guide values in bpm, paired index by index with yLabels.
     */
    private static final float[] yValues = new float[]{50f, 100f, 150f, 200f};
    private static final String[] yLabels = new String[]{"50", "100", "150", "200"};
    private TextView aveView, maxView, minView;
    private ArrayList<HeartRateEntity> records;
    private HeartRateAdapter adapter;
    private HeartRatePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_heart_rate_chart_view);
        // This screen reads the key happenDate and passes the value as-is to the presenter.
        String happenDate = getIntent().getStringExtra("happenDate");
        // Views are built before the presenter starts loading, because showHeartRates writes to
        // them.
        initViews();
        presenter = new HeartRatePresenter(this, happenDate);
        presenter.loadHeartRates();
    }


    private void initViews() {
        AlphaImageView btnLeft = (AlphaImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeartRateChartViewActivity.this.finish();
            }
        });
        btnLeft.setImageResource(R.drawable.back_black);
        btnLeft.setVisibility(View.VISIBLE);
        ((TextView) (findViewById(R.id.tvTitle))).setText(R.string.heart_rate_title);
        chartView = (LabelChartView) findViewById(R.id.lcvChart);

        // The x labels 0 to 24 and the y labels 50 to 200 sit inside these limits, which leaves a
        // margin at the chart edges.
        chartView.setDataLimits(-2f, 25f, 0f, 220f)
                .setXAxisLabels(xValues, xLabels)
                .setYAxisLabels(yValues, yLabels)
                .setRounded(false)
                .setShowAllGuides(true)
                .setShowGrid(false)
                .refresh();
        aveView = (TextView) findViewById(R.id.tvAveValue);
        maxView = (TextView) findViewById(R.id.tvMaxValue);
        minView = (TextView) findViewById(R.id.tvMinValue);
        RecyclerView rvHeartList = (RecyclerView) findViewById(R.id.rvHeartList);
        rvHeartList.setLayoutManager(new LinearLayoutManager(this));
        rvHeartList.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, 2,
                getResources().getColor(R.color.line_gray))
                .setDrawLastDivider(true));
        // The adapter keeps this same list, so updateList must refill it in place rather than
        // assign a new one.
        records = new ArrayList<>();
        adapter = new HeartRateAdapter(records);
        rvHeartList.setAdapter(adapter);

    }


    @Override
    public void showHeartRates(HeartRateStats stats) {
        // A null stats leaves every view unchanged.
        if (stats != null) {
            Logger.info("HeartRateChartViewActivity", stats.toString());
            aveView.setText(stats.getHeartRateAverage() + "bpm");
            maxView.setText(stats.getHeartRateMax() + "bpm");
            minView.setText(stats.getHeartRateMin() + "bpm");

            updateChart(stats);
            updateList(stats);
        }
    }

    private void updateChart(HeartRateStats stats) {
        // The second argument places the baseline at the average heart rate, e.g. an average of 72
        // draws it at 72 on the 0 to 220 scale.
        chartView.setBaseline(false, stats.getHeartRateAverage()).setPoints(stats.getXData(), stats.getYData()).refresh();
    }

    private void updateList(HeartRateStats stats) {
        records.clear();
        records.addAll(stats.getHeartRateEntities());
        // Max and min are handed to the adapter so it can highlight the matching entries before
        // the list redraws.
        adapter.withMaxTimes(stats.getHeartRateMax()).withMinTimes(stats.getHeartRateMin()).notifyDataSetChanged();
    }
}
