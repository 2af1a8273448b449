/*
 * Fills a summary card for one SportStatisticEntity: a main value, a count and a third value, plus
 * labels and an icon set through chained setters. bind dispatches on the entity's mode. Mode 12
 * goes wholly to bindAnaerobic. Mode 10 fills the shared unit and count, then calls bindPace.
 * Every other mode falls through to kilometre distance and speed or pace. Negative fields, such as
 * those in the placeholder entry from the presenter, are drawn as dashes instead of numbers.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;

public class StatisticItemViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private ImageView shadeView;
    private TextView subTitleView;
    private TextView thirdLabelView;
    private TextView secLabelView;
    private TextView secValueView;
    private TextView thirdValueView;
    private OutstandingNumberTextView mainValueView;
    private TextView unitView;
    private String thirdLabel, secLabel, subtitle;

    public StatisticItemViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;
        subTitleView = (TextView) itemView.findViewById(R.id.tvSubTitle);
        mainValueView = (OutstandingNumberTextView) itemView.findViewById(R.id.tvMainValue);
        secLabelView = (TextView) itemView.findViewById(R.id.tvSecLabel);
        secValueView = (TextView) itemView.findViewById(R.id.tvSecValue);
        thirdLabelView = (TextView) itemView.findViewById(R.id.tvThirdLabel);
        thirdValueView = (TextView) itemView.findViewById(R.id.tvThirdValue);
        shadeView = (ImageView) itemView.findViewById(R.id.ivShade);
        unitView = (TextView) itemView.findViewById(R.id.tvStatisticsUnit);
    }

    /**
     * bind无氧运动数据
     */
    private void bindAnaerobic(final SportStatisticEntity entity) {
        // Mode 12 path: the main value is the group total, the second is the count, and the third
        // is the group average, each with the times unit string.
        unitView.setText(R.string.unit_times);
        if (entity.getDistance() < 0) {
            mainValueView.setContent("- " + rootView.getContext().getString(R.string.anaerobic_times));
        } else {
            mainValueView.setContent(entity.getGroup() + " " + rootView.getContext().getString(R.string.anaerobic_times));
        }

        // Count and group average each fall back to a dash placeholder when negative.
        if (entity.getCount() < 0) {
            secValueView.setText("-");
        } else {
            secValueView.setText(String.valueOf(entity.getCount()));
        }

        if (entity.getGroupAverage() < 0) {
            thirdValueView.setText("-'--\"");
        } else {
            thirdValueView.setText(entity.getGroupAverage() + rootView.getContext().getString(R.string.anaerobic_times));
        }
    }

    /**
     * bind游泳数据
     */
    private void bindPace(final SportStatisticEntity entity) {

        // Swim path: the main value is the distance with " m", and the third value is the average
        // divided by 10, formatted by formatMinSec with "/100m" appended. A negative field shows a
        // dash instead.
        if (entity.getDistance() < 0) {
            mainValueView.setContent("- m");
        } else {
            mainValueView.setContent(entity.getDistance() + " m");
        }

        if (entity.getSpeedAverageInKm() < 0) {
            thirdValueView.setText("-'--\"");
        } else {
            thirdValueView.setText(TimeUtil.formatMinSec(entity.getSpeedAverageInKm() / 10) + "/100m");
        }
    }

    /**
     * bind数据
     */
    public StatisticItemViewHolder bind(final SportStatisticEntity entity) {

        // Mode 12 returns before the shared unit and count code, so bindAnaerobic sets both
        // itself.
        if (entity.getMode() == 12) {
            bindAnaerobic(entity);
            return this;
        }

        unitView.setText(R.string.unit_times);
        if (entity.getCount() < 0) {
            secValueView.setText("-");
        } else {
            secValueView.setText(String.valueOf(entity.getCount()));
        }

        // Mode 10 keeps the unit and count set just above, and bindPace fills the main and third
        // values. The early return skips the kilometre formatting.
        if (entity.getMode() == 10) {
            bindPace(entity);
            return this;
        }

        if (entity.getDistance() < 0) {
            mainValueView.setContent("- km");
        } else {
            // Above 999 km the value is truncated to an integer, otherwise shown with one decimal.
            // For example, 1234567 m shows "1234 km" and 5430 m shows "5.4 km".
            float distance = entity.getDistance() / 1000.0f;

            String text;

            if (distance > 999) {
                text = String.format("%d", (int) distance);
            } else {
                text = String.format("%.1f", distance);
            }

            mainValueView.setContent(text + " km");
        }

        // A negative average shows the dash template. Otherwise mode 9 shows the entity's speed
        // text in km/h and other modes its pace text, both produced by the entity.
        if (entity.getSpeedAverageInKm() < 0) {
            thirdValueView.setText("-'--\"");
        } else if(entity.getMode() == 9){
            thirdValueView.setText(entity.getSpeedText()+"km/h");
        } else{
            thirdValueView.setText(entity.getPaceText());
        }

        return this;
    }


    public StatisticItemViewHolder setIcon(int res) {
        shadeView.setImageResource(res);
        return this;
    }

    /**
     * Each label setter keeps the string in a field as well as setting the view, and returns this
     * for chaining.
     */
    public StatisticItemViewHolder setSubtitle(final String title) {
        this.subtitle = title;
        subTitleView.setText(title);
        return this;
    }

    public StatisticItemViewHolder setSecLabel(final String label) {
        this.secLabel = label;
        secLabelView.setText(label);
        return this;
    }

    public StatisticItemViewHolder setThirdLabel(final String label) {
        this.thirdLabel = label;
        thirdLabelView.setText(label);
        return this;
    }

    public StatisticItemViewHolder setPlaceholder(final int label) {
        return this;
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }
}
