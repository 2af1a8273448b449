/*
 * Shows one entry as a numbered table row: its 1-based index, max heart rate, training time
 * formatted as a duration, and rest time formatted as an integer, on alternating background
 * colours.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.SportChartUtils;

public class AnaerobicItemViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private View rootView;

    private TextView idView;

    private TextView maxHbView;

    private TextView sportTimeView;

    private TextView pauseTimeView;

    public AnaerobicItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        context = itemView.getContext();
        idView = (TextView) itemView.findViewById(R.id.tvId);
        maxHbView = (TextView) itemView.findViewById(R.id.tvMaxHb);
        sportTimeView = (TextView) itemView.findViewById(R.id.tvSportTime);
        pauseTimeView = (TextView) itemView.findViewById(R.id.tvPauseTime);
    }

    /**
     * position is the zero-based adapter position; the number shown is position + 1.
     */
    public void bind(final AnaerobicEntity anaerobicEntity, int position) {
        // Odd positions get white and even ones the resource colour, so row 1 (position 0) is
        // tinted and row 2 is white. Both branches set a colour, so a reused row never keeps the
        // previous row's background.
        if (position % 2 != 0) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundColor(
                    context.getResources().getColor(R.color.anaerobic_action_item_bg));

        }
        idView.setText(String.valueOf(position + 1));
        maxHbView.setText(String.valueOf(anaerobicEntity.getMaxHeartRate()));
        sportTimeView.setText(SportChartUtils.formatDuration(
                anaerobicEntity.getTrainingTimeInSecond()));
        // Rest time is cast to int before formatting, dropping any fraction.
        pauseTimeView.setText(SportChartUtils.formatInt(
                (int) anaerobicEntity.getRestTimeInSecond()));

    }
}
