/*
 * Shows one group of actions: an icon and title looked up in AnaerobicActions by the group's
 * action type, and a nested vertical list of the group's entries. The nested RecyclerView gets its
 * layout manager once, in the constructor. Each bind installs a fresh AnaerobicEntityAdapter over
 * the group's entries.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.adapter.AnaerobicEntityAdapter;
import com.yf.smart.weloopx.module.sport.anaerobic.AnaerobicActions;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.widget.ClashLinearLayoutManager;

public class AnaerobicActionGroupViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    private ImageView iconView;

    private RecyclerView actionsView;

    private Context context;

    public AnaerobicActionGroupViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        actionsView = (RecyclerView) itemView.findViewById(R.id.rvActions);
        context = itemView.getContext();
        actionsView.setLayoutManager(new ClashLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void bind(final AnaerobicActionGroupEntity groupEntity) {
        // A new adapter is set on every bind, so a reused holder shows only the current group's
        // rows.
        actionsView.setAdapter(new AnaerobicEntityAdapter(groupEntity.getAnaerobicEntities()));
        iconView.setImageResource(AnaerobicActions.getActionIcon(groupEntity.getActionType()));
        // The title lookup also receives the number of entries in the group.
        titleView.setText(AnaerobicActions.getActionText(context, groupEntity.getActionType(),
                groupEntity.getAnaerobicEntities().size()));
    }
}
