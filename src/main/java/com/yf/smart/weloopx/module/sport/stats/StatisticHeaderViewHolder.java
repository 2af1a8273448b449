/*
 * Shows a monthly header with a month title and count, a total, and an average, in formats picked
 * by mode. The constructor's type sets the header colour and label once and is kept as sportMode,
 * which bind uses for the title and the total. The average line instead switches on the entity's
 * own getMode, so the two follow different values if they differ.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.text.MessageFormat;
import java.util.Calendar;

public class StatisticHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView yearView;
    private TextView monthView;
    private TextView instanceView;
    private TextView spaceView;
    private TextView keyView;
    private TextView spaceLabelView;
    private View rootView;
    /**
     * Set from the constructor's type; fixes the title wording and the total's format for every
     * bind.
     */
    private int sportMode;

    public StatisticHeaderViewHolder(View itemView, int type) {
        super(itemView);
        rootView = itemView.findViewById(R.id.llRoot);
        yearView = (TextView) itemView.findViewById(R.id.tvYear);
        monthView = (TextView) itemView.findViewById(R.id.tvMonth);
        instanceView = (TextView) itemView.findViewById(R.id.tvInstance);
        spaceView = (TextView) itemView.findViewById(R.id.tvSpace);
        spaceLabelView = (TextView) itemView.findViewById(R.id.tvSpaceLabel);
        keyView = (TextView) itemView.findViewById(R.id.tvKey);
        this.sportMode = type;
        // Types 9, 10 and 12 each recolour the root, and 9 and 12 also relabel the average. Other
        // types keep the layout's defaults.
        if (type == 9) {
            spaceLabelView.setText(R.string.sport_statistic_item_avg_speed);
            rootView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.riding_item_title));
        }
        if (type == 10) {
            rootView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.swimming_item_title));

        }
        if (type == 12) {
            spaceLabelView.setText(R.string.sport_statistic_item_avg_times);
            rootView.setBackgroundColor(rootView.getResources().getColor(R.color.anaerobic_item_title));
        }
    }

    /**
     * The month text comes from one of eight string resources: first by sportMode (12, 9, 10, or
     * anything else), then by whether the count is nonzero. The nonzero variants receive the month
     * and the count; the zero variants receive only the month.
     */
    public void bind(final SportStatisticEntity entity) {
        Calendar cur = Calendar.getInstance();
        Calendar target = Calendar.getInstance();

        // Converts seconds to milliseconds; the long literal makes the product long even if the
        // timestamp is an int.
        target.setTimeInMillis(entity.getStartTimeStampInSecond() * 1000L);
        // Calendar.MONTH is zero-based, hence the +1 in every branch; e.g. a March timestamp
        // yields 3.
        String monthText = sportMode == 12 ? (entity.getCount() != 0 ?
                MessageFormat.format(monthView.getContext().getResources().getString(R.string.anaerobic_item_title_month2), target.get(Calendar.MONTH) + 1, entity.getCount()) :
                MessageFormat.format(monthView.getContext().getResources().getString(R.string.anaerobic_item_title_month), target.get(Calendar.MONTH) + 1)) :
                sportMode == 9 ?
                        (entity.getCount() != 0 ?
                                MessageFormat.format(monthView.getContext().getResources().getString(R.string.riding_item_title_month2), target.get(Calendar.MONTH) + 1, entity.getCount()) :
                                MessageFormat.format(monthView.getContext().getResources().getString(R.string.riding_item_title_month), target.get(Calendar.MONTH) + 1)) :
                        sportMode == 10 ?
                                entity.getCount() != 0 ? MessageFormat.format(monthView.getContext().getResources().getString(R.string.swimming_item_title_month2), target.get(Calendar.MONTH) + 1, entity.getCount()) :
                                        MessageFormat.format(monthView.getContext().getResources().getString(R.string.swimming_item_title_month), target.get(Calendar.MONTH) + 1) :
                                entity.getCount() != 0 ?
                                        MessageFormat.format(monthView.getContext().getResources().getString(R.string.running_item_title_month2), target.get(Calendar.MONTH) + 1, entity.getCount()) :
                                        MessageFormat.format(monthView.getContext().getResources().getString(R.string.running_item_title_month), target.get(Calendar.MONTH) + 1);
        monthView.setText(monthText);

        if (sportMode == 12) {
            keyView.setText(R.string.anaerobic_all_times);
            // Mode 12 totals the group count plus a unit string. Mode 10 shows the distance with
            // "m". Others show kilometres to one decimal, e.g. 12345 gives "12.3km".
            String value = entity.getGroupCount() + itemView.getResources().getString(R.string.anaerobic_times);
            instanceView.setText(value);
        } else if (sportMode == 10) {
            String value = entity.getDistance() + "m";
            instanceView.setText(value);
        } else {
            String value = String.format("%.1f", entity.getDistance() / 1000.0f);
            instanceView.setText(value + "km");
        }
        // Mode 12 shows the average group count truncated to int. Mode 9 shows the entity's speed
        // text with km/h. Mode 10 passes the average divided by 10 to formatMinSec. All others
        // pass the average to formatMinSec unchanged.
        if (entity.getMode() == 12) {
            String value = (int) entity.getAvgGroupCount() + itemView.getResources().getString(R.string.anaerobic_times);
            spaceView.setText(value);
        } else if (entity.getMode() == 9) {
            spaceView.setText(entity.getSpeedText() + "km/h");
        } else if (entity.getMode() == 10) {
            spaceView.setText(TimeUtil.formatMinSec(entity.getSpeedAverageInKm() / 10));
        } else {
            spaceView.setText(TimeUtil.formatMinSec(entity.getSpeedAverageInKm()));
        }
    }
}
