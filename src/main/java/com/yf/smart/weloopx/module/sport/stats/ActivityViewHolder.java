/*
 * Shows one recorded activity as a list row, with labels, icon and value formats picked by the
 * sport mode passed to the constructor. The constructor swaps label texts and the icon for modes
 * 9, 10 and 12 once. bind then fills the start time, main value, second value and duration from an
 * ActivityEntity, using that same stored mode rather than anything on the entity.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;

public class ActivityViewHolder extends RecyclerView.ViewHolder {

    TextView timeView;

    OutstandingNumberTextView mainValueView;

    TextView paceView;

    TextView timeInstanceView;
    private final TextView paceLabelView;
    private final TextView timeInstanceLabelView;
    private ImageView deleteIcon;
    private TextView distanceLabelView;
    /**
     * Overwritten by the constructor argument; bind reads only this, not the entity's own mode, to
     * choose formats.
     */
    int sportMode = 4;

    public ActivityViewHolder(View itemView, int sportType) {
        super(itemView);
        deleteIcon = (ImageView) itemView.findViewById(R.id.ivDelect);
        timeView = (TextView) itemView.findViewById(R.id.tvTime);
        mainValueView = (OutstandingNumberTextView) itemView.findViewById(R.id.tvMainValue);
        paceView = (TextView) itemView.findViewById(R.id.tvPace);
        paceLabelView = (TextView) itemView.findViewById(R.id.tvPaceLabel);
        timeInstanceView = (TextView) itemView.findViewById(R.id.tvTimeInstance);
        timeInstanceLabelView = (TextView) itemView.findViewById(R.id.tvTimeInstanceLabel);
        distanceLabelView = (TextView) itemView.findViewById(R.id.tvDistanceLabel);
        this.sportMode = sportType;
        // Modes other than 9, 10 and 12 keep the layout's default labels and icon.
        if (sportType == 9) {
            paceLabelView.setText(R.string.speed);
            deleteIcon.setImageResource(R.mipmap.bicycleicon);
        }
        if (sportType == 10) {
            deleteIcon.setImageResource(R.mipmap.swim_icon);
        }
        if (sportType == 12) {
            deleteIcon.setImageResource(R.drawable.anaerobic_icon);
            distanceLabelView.setText(R.string.anaerobic_times_count);
            paceLabelView.setText(R.string.anaerobic_max_hb);

            // getDrawable returns the drawable without bounds set, so the intrinsic bounds are
            // applied when it is attached.
            paceLabelView.setCompoundDrawablesWithIntrinsicBounds(itemView.getResources().getDrawable(R.drawable.ic_anareobic_hb), null, null, null);
            distanceLabelView.setCompoundDrawablesWithIntrinsicBounds(itemView.getResources().getDrawable(R.drawable.ic_anareobic_times), null, null, null);
        }
    }


    /**
     * Main value: group count for mode 12, whole metres for mode 10, otherwise kilometres. Second
     * value: max heart rate for 12, pace for 4, km/h for 9, pace per 100 m for 10. Any other mode
     * leaves the second value unset.
     */
    public void bind(final ActivityEntity data) {
        timeView.setText(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", data.getStartTimestampInSecond()));
        // Distance is truncated to whole metres before any of the formats below.
        int meter = (int) data.getDistanceInMeter();
        int groupCount = data.getExtension().getGroupCount();
        int second = data.getDurationInSecond();

        if (sportMode == 12) {
            mainValueView.setText(groupCount + "");
        } else if (sportMode == 10) {
            mainValueView.setContent(meter + "m");
        } else {

            // Below 100 km one decimal is shown, at 100 km and above none. For example, 12345 m
            // gives "12.3 km" and 123456 m gives "123 km".
            float km = meter / 1000.0f;
            String pre = km < 10 ? String.format("%.1f ", km) :
                    km < 100 ? String.format("%.1f ", km) : String.format("%.0f ", km);

            mainValueView.setContent(pre + "km");
        }


        if (sportMode == 12) {
            paceView.setText(data.getExtension().getMaxHeartRate() + "");
        } else if (sportMode == 4) {
            paceView.setText(TimeUtil.formatMinSec(data.getPaceInsSecondPerKm()));
        } else if (sportMode == 9) {
            // Metres per second times 3.6 gives km/h; e.g. 20000 m over 3600 s of sport time is
            // 20.0 km/h. This uses the sport duration, not the total duration shown in the time
            // field.
            float speed = (data.getDistanceInMeter() * 3.6f) / data.getSportDurationInSecond();
            paceView.setText(String.format("%.1f", speed) + "km/h");
        } else if (sportMode == 10) {
            paceView.setText(computePace(data));
        }
        timeInstanceView.setText(TimeUtil.formatClock(second));
    }

    /**
     * Seconds per 100 m: sport seconds times 100 divided by metres, truncated to int; e.g. 600 s
     * over 400 m gives 150 for formatMinSec. Zero distance returns "0" instead of dividing.
     */
    private String computePace(ActivityEntity data) {
        return data.getDistanceInMeter() == 0 ? "0" : TimeUtil.formatMinSec((int) ((data.getSportDurationInSecond() * 100) / (data.getDistanceInMeter())));
    }


    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }
}
