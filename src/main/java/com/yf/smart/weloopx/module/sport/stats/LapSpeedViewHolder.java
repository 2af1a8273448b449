/*
 * Binds one lap row of a RecyclerView. It shows the 1-based lap number, the lap duration formatted
 * by TimeUtil.formatMinuteColon, the getShakeCount value, and a SWOLF figure computed as that
 * count plus the lap's seconds. Only even lap numbers get a background colour set here. Odd rows
 * keep whatever background the view already has.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;

public class LapSpeedViewHolder extends RecyclerView.ViewHolder {

    private View background;
    private OutstandingNumberTextView lapTimesView;
    private OutstandingNumberTextView durationView;
    private OutstandingNumberTextView strokesView;
    private OutstandingNumberTextView swolfView;

    public LapSpeedViewHolder(View itemView) {
        super(itemView);
        background = itemView.findViewById(R.id.llBg);
        lapTimesView = itemView.findViewById(R.id.tvLapTimes);
        durationView = itemView.findViewById(R.id.tvDurationTime);
        strokesView = itemView.findViewById(R.id.tvStrokes);
        swolfView = itemView.findViewById(R.id.tvSwolf);
    }

    public void bind(LapSpeedEntity item, int position){
        // Turns the 0-based adapter position into a 1-based lap number, so position 0 shows "1"
        // and position 1 is the first even row.
        position++;
        if(position % 2 == 0){
            background.setBackgroundColor(0xffffff);
        }
        lapTimesView.setText(""+position);
        String pace = TimeUtil.formatMinuteColon(item.getDurationInSecond());
        durationView.setText(pace);
        strokesView.setText(""+item.getShakeCount());
        // For example, 18 strokes in a 42-second lap gives 60.
        int swolf = item.getShakeCount() + item.getDurationInSecond();
        swolfView.setText(""+swolf);
    }
}
