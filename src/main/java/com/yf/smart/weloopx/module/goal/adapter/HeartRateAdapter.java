/*
 * Lists heart-rate entries in reverse of their stored order, coloring a row whose times value
 * equals the set maximum or minimum. HeartRateChartViewActivity shares the backing list with this
 * adapter and sets max and min through the chained with-methods before notifying.
 */
package com.yf.smart.weloopx.module.goal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.goal.holder.HeartRateViewHolder;

import java.util.List;

public class HeartRateAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so refilling it in place is how callers change the rows.
     */
    List<HeartRateEntity> heartRates;
    private int minTimes, maxTimes;

    public HeartRateAdapter(List<HeartRateEntity> heartRates) {
        this.heartRates = heartRates;
    }


    public HeartRateAdapter withMinTimes(int minTimes) {
        this.minTimes = minTimes;
        return this;
    }

    public HeartRateAdapter withMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
        return this;
    }

    public HeartRateViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_heart, null);
        HeartRateViewHolder holder = new HeartRateViewHolder(view);

        return holder;
    }


    /**
     * With 4 entries, row 0 shows index 3 and row 3 shows index 0.
     */
    public void bindHolder(HeartRateViewHolder holder, int position) {

        // newest record first
        position = heartRates.size() - 1 - position;

        int color = 0xff585858;
        // A single entry keeps the default color even if it matches max or min.
        if (heartRates.size() == 1) {
            color = 0xff585858;
        } else if (maxTimes == heartRates.get(position).getTimes()) {
            color = 0xffff4548;

        } else if (minTimes == heartRates.get(position).getTimes()) {
            color = 0xffff8100;
        }
        holder.bind(heartRates.get(position), color);
    }

    public int getItemCount() {
        return heartRates.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HeartRateViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
