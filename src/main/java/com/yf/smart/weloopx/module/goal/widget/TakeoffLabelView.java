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
 * Activity row of a time the watch was taken off: how long, from and to. SleepLabelView shows a
 * sleep in the same row.
 */
public class TakeoffLabelView extends BaseLabelView implements ActivityLabel {

    private ImageView typeIcon;
    private TextView nameView;
    private TextView durationView;
    private TextView timeView;

    public TakeoffLabelView(Context context) {
        this(context, null);
    }

    public TakeoffLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeoffLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attached to this row, so its views become children here and SleepLabelView finds its own
        // ids in the same layout.
        LayoutInflater.from(context).inflate(R.layout.view_label_period, this, true);
        typeIcon = (ImageView) findViewById(R.id.ivLabelIcon);
        nameView = (TextView) findViewById(R.id.tvLabelName);
        durationView = (TextView) findViewById(R.id.tvLabelDuration);
        timeView = (TextView) findViewById(R.id.tvLabelTime);
    }

    @Override
    public void setContent(ActivityEntity activityEntity) {
        showPeriod(ActivityMode.takeOff, activityEntity);
    }

    /**
     * The mode's icon and name, the length of the period, and its start and end.
     */
    protected void showPeriod(ActivityMode mode, ActivityEntity activityEntity) {
        // The mode supplies the icon, the name and its colour, so one row layout serves several
        // kinds of period.
        typeIcon.setImageResource(mode.bottomIconRes);
        nameView.setText(mode.nameRes);
        nameView.setTextColor(mode.color);
        // The stored duration is shown as is, not worked out from the start and end.
        durationView.setText(formatDuration(activityEntity.getDurationInSecond()));
        // Both times are timestamps in seconds.
        timeView.setText(formatTime(activityEntity.getStartTimestampInSecond()) + " - "
                + formatTime(activityEntity.getEndTimestampInSecond()));
    }
}
