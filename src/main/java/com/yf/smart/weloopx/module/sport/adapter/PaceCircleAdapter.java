/*
 * Lists PaceCircleEntity laps in item_sport_pace rows and marks one as fastest. The fastest index
 * is the first entry whose percent equals 100. It is computed in the constructor and again in
 * refresh, then passed to PaceCircleViewHolder.bind along with the total count and the row
 * position. After changing the list, the caller must call refresh so the index and the rows agree.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.stats.PaceCircleViewHolder;

import java.util.List;

public class PaceCircleAdapter extends RecyclerView.Adapter<PaceCircleViewHolder> {
    private final int type;
    List<PaceCircleEntity> circles;
    private Context context;
    /**
     * Defaults to 0, so when the list is null or no entry has percent 100 from the start, row 0 is
     * passed as fastest.
     */
    private int fastestIndex;

    public PaceCircleAdapter(Context context, List<PaceCircleEntity> circles, int type) {
        this.context = context;
        this.circles = circles;
        this.type=type;
        updateFastestIndex(circles);
    }

    private void updateFastestIndex(List<PaceCircleEntity> circles) {
        if (circles == null) {
            return;
        }
        // Stops at the first match, so percents of [80, 100, 100] give index 1. If nothing
        // matches, the value from the previous run is kept.
        for(int i=0;i<circles.size();i++){
            if(circles.get(i).getPercent()==100){
                fastestIndex=i;
                break;
            }
        }
    }


    @Override
    public PaceCircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_pace,parent,false);
        return new PaceCircleViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(PaceCircleViewHolder holder, int position) {
        // getItemCount is passed so the holder knows the total number of rows next to its own
        // position and the fastest index.
        holder.bind(context, circles.get(position),getItemCount(), position, fastestIndex);
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    /**
     * Recomputes the index before notifyDataSetChanged so that the rebinds it triggers read the
     * new fastest index.
     */
    public void refresh(){
        updateFastestIndex(circles);
        notifyDataSetChanged();
    }
}
