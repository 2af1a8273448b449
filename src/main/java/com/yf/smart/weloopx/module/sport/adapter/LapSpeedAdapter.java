/*
 * Binds LapSpeedEntity records into item_sport_swim_lap rows of a RecyclerView. Each lap goes to
 * LapSpeedViewHolder.bind together with its 0-based position.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.stats.LapSpeedViewHolder;

import java.util.List;

public class LapSpeedAdapter extends RecyclerView.Adapter<LapSpeedViewHolder> {

    private List<LapSpeedEntity> laps;


    /**
     * Keeps the caller's list without copying. It must be non-null because getItemCount calls size
     * on it.
     */
    public LapSpeedAdapter(List<LapSpeedEntity> laps) {
        this.laps = laps;
    }

    @Override
    public LapSpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_swim_lap, parent, false);
        return new LapSpeedViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(LapSpeedViewHolder holder, int position) {
        // The first lap is bound with position 0 and the third with 2; the holder gets no other
        // index.
        holder.bind(laps.get(position), position);
    }



    @Override
    public int getItemCount() {
        return laps.size();
    }
}
