/*
 * Feeds a list of PersonalDataViewHolder.DataItem entries into a RecyclerView. It inflates
 * item_me_data for every row regardless of view type and lets the holder's bind fill it.
 */
package com.yf.smart.weloopx.module.personal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.personal.holder.PersonalDataViewHolder;

import java.util.List;

public class PersonalDataAdapter extends RecyclerView.Adapter {

    private List<PersonalDataViewHolder.DataItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders.
        bindItemHolder((PersonalDataViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


    public PersonalDataAdapter(List<PersonalDataViewHolder.DataItem> items) {
        // The list is kept by reference, not copied, so its size drives getItemCount.
        this.items = items;
    }

    public PersonalDataViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_data, parent, false);
        PersonalDataViewHolder viewHolder = new PersonalDataViewHolder(view);
        return viewHolder;
    }

    public void bindItemHolder(PersonalDataViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
