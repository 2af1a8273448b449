/*
 * Shows each AnaerobicHeartRateGroupEntity as one item_anerobic_heartrate_item row.
 * onCreateViewHolder inflates the row, and onBindViewHolder hands the entity at that position to
 * AnaerobicHeartRateViewHolder.bind, while the item count follows the list size directly.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.stats.AnaerobicHeartRateViewHolder;

import java.util.List;

public class AnaerobicHeartRateGroupAdapter extends RecyclerView.Adapter<AnaerobicHeartRateViewHolder> {

    private List<AnaerobicHeartRateGroupEntity> heartRateGroups;

    /**
     * Requires a non-null list, kept by reference; adding or removing groups later needs a notify
     * call so RecyclerView reads getItemCount again.
     */
    public AnaerobicHeartRateGroupAdapter(List<AnaerobicHeartRateGroupEntity> heartRateGroups) {
        this.heartRateGroups = heartRateGroups;
    }

    @Override
    public AnaerobicHeartRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anerobic_heartrate_item, parent, false);
        return new AnaerobicHeartRateViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(AnaerobicHeartRateViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so get stays in range as long
        // as the list and the last notified count agree.
        holder.bind(heartRateGroups.get(position));
    }

    @Override
    public int getItemCount() {
        return heartRateGroups.size();
    }
}
