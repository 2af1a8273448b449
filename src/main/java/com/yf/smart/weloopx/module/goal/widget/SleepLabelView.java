package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.goal.ActivityMode;

/**
 * Activity row of a sleep: its length, from and to, and how much of it was deep sleep. The row
 * opens the sleep details.
 */
public class SleepLabelView extends BaseLabelView implements ActivityLabel {

    private ImageView typeIcon;
    private TextView nameView;
    private TextView durationView;
    private TextView timeView;
    private TextView detailView;

    public SleepLabelView(Context context) {
        this(context, null);
    }

    public SleepLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_label_period, this, true);
        typeIcon = (ImageView) findViewById(R.id.ivLabelIcon);
        nameView = (TextView) findViewById(R.id.tvLabelName);
        durationView = (TextView) findViewById(R.id.tvLabelDuration);
        timeView = (TextView) findViewById(R.id.tvLabelTime);
        detailView = (TextView) findViewById(R.id.tvLabelDetail);
        findViewById(R.id.ivLabelArrow).setVisibility(VISIBLE);
    }

    @Override
    public void setContent(ActivityEntity activityEntity) {
        typeIcon.setImageResource(ActivityMode.sleep.bottomIconRes);
        nameView.setText(ActivityMode.sleep.nameRes);
        nameView.setTextColor(ActivityMode.sleep.color);
        durationView.setText(formatDuration(activityEntity.getDurationInSecond()));
        timeView.setText(formatTime(activityEntity.getStartTimestampInSecond()) + " - "
                + formatTime(activityEntity.getEndTimestampInSecond()));
        detailView.setText(getContext().getString(R.string.label_deep_sleep,
                formatDuration(activityEntity.getDsTimesInSecond())));
        detailView.setVisibility(VISIBLE);
    }
}
