/*
 * Feeds a RecyclerView one row per AnaerobicActionGroupEntity. Each row inflates
 * item_anerobic_train, and the entity at that position goes to
 * AnaerobicActionGroupViewHolder.bind. The list is kept by reference, so later changes to it show
 * only after the owner calls one of the adapter's notify methods.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.stats.AnaerobicActionGroupViewHolder;

import java.util.List;

public class AnaerobicActionGroupAdapter extends RecyclerView.Adapter<AnaerobicActionGroupViewHolder> {

    private List<AnaerobicActionGroupEntity> actionGroups;

    /**
     * The list must not be null, since getItemCount calls size on it as soon as the RecyclerView
     * lays out.
     */
    public AnaerobicActionGroupAdapter(List<AnaerobicActionGroupEntity> actionGroups, Context context) {
        this.actionGroups = actionGroups;
    }

    @Override
    public AnaerobicActionGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params but leaves attaching it to the RecyclerView.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anerobic_train, parent, false);
        return new AnaerobicActionGroupViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(AnaerobicActionGroupViewHolder holder, int position) {
        holder.bind(actionGroups.get(position));
    }


    @Override
    public int getItemCount() {
        return actionGroups.size();
    }
}
