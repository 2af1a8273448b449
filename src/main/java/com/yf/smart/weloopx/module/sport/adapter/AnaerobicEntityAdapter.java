/*
 * Lists AnaerobicEntity records in a RecyclerView, one item_anerobic_train_item row each, and
 * AnaerobicItemViewHolder does all the display work. It passes the row position to bind along with
 * the entity.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.stats.AnaerobicItemViewHolder;

import java.util.List;

public class AnaerobicEntityAdapter extends RecyclerView.Adapter<AnaerobicItemViewHolder> {

    private List<AnaerobicEntity> entities;

    /**
     * The list is stored without copying, so it must be non-null, and the caller must notify the
     * adapter after changing it.
     */
    public AnaerobicEntityAdapter(List<AnaerobicEntity> entities) {
        this.entities = entities;
    }

    @Override
    public AnaerobicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anerobic_train_item, parent, false);
        return new AnaerobicItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(AnaerobicItemViewHolder holder, int position) {
        // position is the 0-based adapter index, so the first entity is bound with 0 and the
        // fourth with 3.
        holder.bind(entities.get(position), position);
    }


    @Override
    public int getItemCount() {
        return entities.size();
    }
}
