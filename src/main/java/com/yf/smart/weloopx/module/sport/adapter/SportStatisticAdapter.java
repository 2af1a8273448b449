/*
 * Shows one summary card per SportStatisticEntity in item_sport_statistic rows. After
 * StatisticItemViewHolder.bind fills a card, onBindViewHolder chooses the subtitle, labels and
 * icon by the entity's mode (4, 9, 10 or 12). It also sets a click listener that reports that same
 * mode through OnModeClickListener. For any other mode the card gets only the bind call, with no
 * labels or listener set here.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.module.sport.stats.StatisticItemViewHolder;

import java.util.List;

public class SportStatisticAdapter extends RecyclerView.Adapter<StatisticItemViewHolder> {

    private List<SportStatisticEntity> statistics;
    /**
     * May be null; notifyModeSelected then skips the callback, so taps have no effect.
     */
    private OnModeClickListener listener;

    public SportStatisticAdapter(List<SportStatisticEntity> statistics, OnModeClickListener listener) {
        this.statistics = statistics;
        this.listener = listener;
    }

    @Override
    public StatisticItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatisticItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_statistic, parent, false));
    }

    @Override
    public void onBindViewHolder(StatisticItemViewHolder holder, int position) {
        // Strings and colors come from the application-wide context, so binding does not depend on
        // the RecyclerView's own context.
        final Context context = WeLoopApplication.getContext();
        final SportStatisticEntity sportStatisticEntity = statistics.get(position);
        holder.bind(sportStatisticEntity);

        // Mode 4 uses the total_running label with item_pace as the third label. Each setter
        // returns an object that the next setter is called on, so all five run in one statement.
        if (sportStatisticEntity.getMode() == 4) {
            // All four branches set the same black placeholder and differ only in subtitle, labels
            // and icon.
            final int shade = ContextCompat.getColor(context, R.color.black);
            holder.setPlaceholder(shade)
                    .setSubtitle(context.getString(R.string.sport_instance_sum))
                    .setSecLabel(context.getString(R.string.sport_statistic_item_total_running))
                    .setThirdLabel(context.getString(R.string.item_pace))
                    .setIcon(R.drawable.shade_runner);
            // The mode is a constant in each listener, so a reused holder reports the mode of the
            // branch it was last bound through.
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyModeSelected(4);
                }
            });
        } else if (sportStatisticEntity.getMode() == 9) {
            // Mode 9 shows riding totals and uses the average-speed label where modes 4 and 10 use
            // pace.
            final int shade = ContextCompat.getColor(context, R.color.black);
            holder.setPlaceholder(shade)
                    .setSubtitle(context.getString(R.string.sport_instance_sum))
                    .setSecLabel(context.getString(R.string.sport_statistic_item_total_riding))
                    .setThirdLabel(context.getString(R.string.sport_statistic_item_avg_speed))
                    .setIcon(R.drawable.shade_rider);
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyModeSelected(9);
                }
            });
        } else if (sportStatisticEntity.getMode() == 10) {
            // Mode 10 shows swimming totals and reuses the item_pace label from mode 4.
            final int shade = ContextCompat.getColor(context, R.color.black);
            holder.setPlaceholder(shade)
                    .setSubtitle(context.getString(R.string.sport_instance_sum))
                    .setSecLabel(context.getString(R.string.sport_statistic_item_total_swinning))
                    .setThirdLabel(context.getString(R.string.item_pace))
                    .setIcon(R.drawable.shade_swimmer);
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyModeSelected(10);
                }
            });
        } else if (sportStatisticEntity.getMode() == 12) {
            // Mode 12 takes its subtitle from sport_anaerobic_times and shows average times, while
            // the other three modes use sport_instance_sum.
            final int shade = ContextCompat.getColor(context, R.color.black);
            holder.setPlaceholder(shade)
                    .setSubtitle(context.getString(R.string.sport_anaerobic_times))
                    .setSecLabel(context.getString(R.string.sport_statistic_item_total_anaerobic))
                    .setThirdLabel(context.getString(R.string.sport_statistic_item_avg_times))
                    .setIcon(R.drawable.shade_anaerobic);
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyModeSelected(12);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return statistics.size();
    }

    /**
     * Every card tap passes through here, and the null check lets the adapter run without a
     * listener.
     */
    private void notifyModeSelected(int mode) {
        if (listener != null) {
            listener.onModeClick(mode);
        }
    }

    /**
     * Receives the mode of the tapped card, which is always 4, 9, 10 or 12 because only those
     * branches set a listener.
     */
    public interface OnModeClickListener {
        void onModeClick(int mode);
    }
}
