package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.goal.ActivityMode;

/**
 * Activity row of a sleep: the period row of TakeoffLabelView, plus how much of it was deep sleep
 * and an arrow, since the row opens the sleep details.
 */
public class SleepLabelView extends TakeoffLabelView {

    private TextView detailView;

    public SleepLabelView(Context context) {
        this(context, null);
    }

    public SleepLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor has already inflated view_label_period into this row, so these ids
        // are found here.
        detailView = (TextView) findViewById(R.id.tvLabelDetail);
        // The arrow is shown only on sleep rows, because only they open details.
        findViewById(R.id.ivLabelArrow).setVisibility(VISIBLE);
    }

    @Override
    public void setContent(ActivityEntity activityEntity) {
        showPeriod(ActivityMode.sleep, activityEntity);
        // Deep sleep is given in seconds and formatted like the period's length.
        detailView.setText(getContext().getString(R.string.label_deep_sleep,
                formatDuration(activityEntity.getDsTimesInSecond())));
        // The takeoff row never touches this view, so only sleep rows show the detail line.
        detailView.setVisibility(VISIBLE);
    }
}
