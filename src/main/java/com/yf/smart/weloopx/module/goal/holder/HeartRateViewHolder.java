/*
 * Shows one heart-rate sample in a list row: the constructor looks up the count and time TextViews
 * once, and bind colours both and fills them from the entity.
 */
package com.yf.smart.weloopx.module.goal.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;

public class HeartRateViewHolder extends RecyclerView.ViewHolder {

    TextView timesView;

    TextView timeView;

    public HeartRateViewHolder(View itemView) {
        super(itemView);
        timesView = (TextView) itemView.findViewById(R.id.heartNum);
        timeView = (TextView) itemView.findViewById(R.id.heartTime);
    }

    /**
     * The one color is applied to both texts, so the caller picks it per row.
     */
    public void bind(HeartRateEntity heartRateEntity,int color) {
        timesView.setTextColor(color);
        timeView.setTextColor(color);
        timeView.setText(TimeUtil.formatHourMinute(heartRateEntity.getHappenDate()));
        // The unit is appended without a space, e.g. 72 becomes "72bpm".
        timesView.setText(heartRateEntity.getTimes() + "bpm");
    }
}
