/*
 * Drives a list of statistic headers and activity rows, followed by one loading footer while
 * loadingVisible is true. getItemViewType maps each position to its entity's view type value, or
 * to 9999 at the footer position. From that, onCreateViewHolder builds a
 * StatisticHeaderViewHolder, the LoadingView footer or an ActivityViewHolder. Tapping an activity
 * row opens SportDetailActivity with its activity entity. hideLoading removes the footer, and
 * setLoadingMessage reaches the footer only once its view exists.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.module.base.widget.LoadingView;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.stats.ActivityViewHolder;
import com.yf.smart.weloopx.module.sport.stats.EmptyViewHolder;
import com.yf.smart.weloopx.module.sport.stats.StatisticHeaderViewHolder;

import java.util.List;

public class SportItemAdapter extends RecyclerView.Adapter {
    List<SportItemEntity> items;
    /**
     * Starts true, so a new adapter shows items.size() + 1 rows; hideLoading is the only place
     * that turns it off.
     */
    boolean loadingVisible = true;
    /**
     * Set only when RecyclerView creates a footer holder; it is null before that and replaced if
     * another footer holder is created.
     */
    LoadingView loadingView;
    private int mode;

    public SportItemAdapter(List<SportItemEntity> items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows and activity rows both receive mode from the constructor.
        if (viewType == SportItemEntity.ViewType.STATISTIC_TYPE.value) {
            return new StatisticHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_running_title,
                    parent, false), mode);
        }
        // 9999 is the footer type from getItemViewType. The footer view is built in code with
        // item_padding_v above and below, full width and wrap_content height.
        if (viewType == 9999) {
            loadingView = new LoadingView(parent.getContext());
            int v = parent.getContext().getResources().getDimensionPixelSize(R.dimen.item_padding_v);
            loadingView.setPaddingRelative(0, v, 0, v);
            loadingView.setLayoutParams(createLayoutParams());
            return new EmptyViewHolder(loadingView);
        }
        // Any view type other than the statistic value and 9999 ends up as an activity row.
        return new ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_running_data,
                parent, false), mode);
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position has no entity and its LoadingView is not bound, so this returns
        // before items.get would read past the end.
        if (position == items.size()) {
            return;
        }
        final SportItemEntity item =     items.get(position);
        // Other rows are cast to ActivityViewHolder; the cast holds because getItemViewType and
        // onCreateViewHolder map the same view type values.
        if (item.getViewType() == SportItemEntity.ViewType.STATISTIC_TYPE) {
            ((StatisticHeaderViewHolder) holder).bind(item.getSportStatistic());
        } else {
            ((ActivityViewHolder) holder).bind(item.getActivityEntity());
            ((ActivityViewHolder) holder).setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the item captured at bind time. A new listener is set on
                    // every bind, so a recycled holder opens the entity it currently shows.
                    final Context context = v.getContext();
                    final Intent intent = new Intent(context, SportDetailActivity.class);
                    // The activity entity travels under the key data, so its type must be one an
                    // Intent can carry as an extra.
                    intent.putExtra("data",item.getActivityEntity());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer: with 5 items the count is 6, and position 5 is the footer.
        if (loadingVisible) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row after the last item is the loading footer
        if (position == items.size()) {
            return 9999;
        }
        return items.get(position).getViewType().value;
    }

    /**
     * The count drops by one, so every row is rebound rather than just one being removed.
     */
    public void hideLoading() {
        loadingVisible = false;
        notifyDataSetChanged();
    }

    /**
     * Does nothing before the footer exists, and a message sent then is not stored for later.
     */
    public void setLoadingMessage(String msg) {
        if (loadingView != null) {
            loadingView.setMessage(msg);
        }
    }
}
