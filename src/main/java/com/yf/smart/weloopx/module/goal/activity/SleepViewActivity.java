/*
 * Older variant of the sleep detail screen. It shows the same rating, total duration and deep,
 * light and awake percentages, but draws the record as a curve in a SleepCurveView with only start
 * and end clock labels. Views are looked up by id in initViews, then loadData fills them from the
 * "DATA_ENTITY" extra. Tapping the total area opens the rating tip dialog.
 */
package com.yf.smart.weloopx.module.goal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.goal.fragment.SleepTipBuilder;
import com.yf.smart.weloopx.module.goal.sleepscore.SleepScore;
import com.yf.smart.weloopx.module.goal.widget.SleepCurveView;
import com.yf.smart.weloopx.util.SportChartUtils;

public class SleepViewActivity extends BaseActivity {

    private SleepCurveView curveView;
    private OutstandingNumberTextView touchValueView;
    private TextView totalValueView;
    private TextView deepSleepValueView;
    private TextView lightValueView;
    private TextView awakeValueView;
    private View totalWrapView;

    private ActivityEntity entity;
    private SleepScore.SleepRating sleepInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views by id.
        setContentLayout(R.layout.activity_sleep_view);

        // entity is read before loadData, which formats every value from it without a null check.
        entity = (ActivityEntity) getIntent().getSerializableExtra("DATA_ENTITY");
        initViews();
        loadData();
    }

    private void initViews() {
        AlphaImageView btnLeft = (AlphaImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLeft.setImageResource(R.drawable.back_black);
        btnLeft.setVisibility(View.VISIBLE);

        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.sleep_monitor);

        curveView = (SleepCurveView) findViewById(R.id.sleepCurveView);
        touchValueView = (OutstandingNumberTextView) findViewById(R.id.tvTouchValue);
        totalValueView = (TextView) findViewById(R.id.tvTotalValue);
        deepSleepValueView = (TextView) findViewById(R.id.tvDeepSleepValue);
        lightValueView = (TextView) findViewById(R.id.tvLightValue);
        awakeValueView = (TextView) findViewById(R.id.tvAwakeValue);

        totalWrapView = findViewById(R.id.vTotalWrap);
        totalWrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads sleepInfo at click time; loadData sets it during onCreate.
                LoadingDialog.show(SleepTipBuilder.create(SleepScore.getTipText(SleepViewActivity.this, sleepInfo)),
                        getFragmentManager(), "SleepTipFragment");
            }
        });
    }

    private void loadData() {
        sleepInfo = SleepScore.getRating(entity);
        touchValueView.setText(SleepScore.getRatingText(this, sleepInfo));

        totalValueView.setText(SportChartUtils.formatHoursMinutes(entity.getDurationInSecond()));
        // Same rule as the chart screen: deep and light are rounded separately and awake is 100
        // minus both, so the three sum to 100.
        long dsRate = Math.round(entity.getDsTimesInSecond() * 100d / entity.getDurationInSecond());
        long lsRate = Math.round(entity.getLsTimesInSecond() * 100d / entity.getDurationInSecond());
        long wakeRate = 100 - dsRate - lsRate;
        Logger.info("SleepViewActivity", "dsRate=" + dsRate + " lsRate=" + lsRate + " wakeRate=" + wakeRate);
        deepSleepValueView.setText(String.valueOf(dsRate) + "%");
        lightValueView.setText(String.valueOf(lsRate) + "%");
        awakeValueView.setText(String.valueOf(wakeRate) + "%");

        if (!TextUtils.isEmpty(entity.getGraphValue())) {
            // Curve width in minutes, rounded up: 3601 s gives 61.
            curveView.setMaxX((int) ((entity.getEndTimestampInSecond() - entity.getStartTimestampInSecond() + 59) / 60));
            String startClock = SportChartUtils.formatClockHourMinute(entity.getStartTimestampInSecond());
            String endClock = SportChartUtils.formatClockHourMinute(entity.getEndTimestampInSecond());
            // Only two x labels, the start and end clock times.
            curveView.setXLabel(new String[]{startClock, endClock});
            curveView.setSleepCurve(entity.getGraphValue());
        }
    }
}
