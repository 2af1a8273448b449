/*
 * Shows one lap of a pace breakdown: a progress bar sized by the entry's percent, the lap duration
 * in hours, minutes and seconds, and a distance label whose form depends on the lap's position.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.goal.widget.RoundRectView;

public class PaceCircleViewHolder extends RecyclerView.ViewHolder {
    RoundRectView progressView;
    TextView distanceView;
    TextView paceView;

    public PaceCircleViewHolder(View itemView) {
        super(itemView);
        progressView = (RoundRectView) itemView.findViewById(R.id.rrPace);
        distanceView = (TextView) itemView.findViewById(R.id.tvDistance);
        paceView = (TextView) itemView.findViewById(R.id.tvPace);
    }

    /**
     * lap is compared with laps - 1 to find the last lap and with itemCount for the full-bar case;
     * laps is the total lap count.
     */
    public void bind(final Context context, final PaceCircleEntity entity, int laps, int lap, int itemCount) {
        // The bar is full with the fastest colours when percent is exactly 100 and lap equals
        // itemCount, or whenever laps is 1. Otherwise a nonzero percent is scaled to 0..1 (e.g. 75
        // gives 0.75) with the normal colours. A zero percent sets neither progress nor colours.
        if (entity.getPercent() == 100.0f && lap == itemCount || laps == 1) {
            progressView.setProgress(1f);
            progressView.setGradientColors(context.getResources().getColor(R.color.pace_circle_fastest_start_color),
                    context.getResources().getColor(R.color.pace_circle_fastest_end_color));
        } else if (entity.getPercent() != 0) {
            progressView.setProgress(entity.getPercent() * 0.01f);
            progressView.setGradientColors(context.getResources().getColor(R.color.pace_circle_normal_start_color),
                    context.getResources().getColor(R.color.pace_circle_normal_end_color));
        }

        paceView.setText(TimeUtil.formatHms(entity.getDuration()));

        // The only lap and the last of several laps both show a partial kilometre as "<" followed
        // by the whole kilometres plus one. An exact multiple of 1000 prints the float instead,
        // e.g. 2000 gives "2.0km".
        if (lap == 0 && laps == 1) {
            if (entity.getDistance() % 1000 != 0) {
                distanceView.setText("<" + ((entity.getDistance() / 1000) + 1) + "km");
            } else {
                distanceView.setText(entity.getDistance() / 1000.0f + "km");
            }
        } else if (laps > 1 && laps - 1 == lap) {
            if (entity.getDistance() % 1000 != 0) {
                distanceView.setText("<" + ((entity.getDistance() / 1000) + 1) + "km");
            } else {
                distanceView.setText(entity.getDistance() / 1000.0f + "km");
            }
        } else {
            // Other laps show one decimal when not a whole kilometre, e.g. 1500 gives "1.5km".
            // Whole kilometres print the float directly, e.g. 1000 gives "1.0km".
            String str = entity.getDistance() % 1000 != 0 ?
                    String.format("%.1f", entity.getDistance() / 1000.0f) + "km" :
                    entity.getDistance() / 1000.0f + "km";
            distanceView.setText(str);
        }
    }
}
