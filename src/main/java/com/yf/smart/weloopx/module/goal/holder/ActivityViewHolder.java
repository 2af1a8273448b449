/*
 * Binds one ActivityEntity to a RecyclerView row and opens a detail screen when the row is tapped.
 * The constructor chooses the click behaviour once from clickMode. bind later swaps in the entity
 * that the listener reads at tap time, so a recycled row opens the entity it last showed.
 */
package com.yf.smart.weloopx.module.goal.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.intent.SportDetailIntent;
import com.yf.smart.weloopx.module.goal.activity.NewSleepViewActivity;
import com.yf.smart.weloopx.module.goal.widget.ActivityLabel;

public class ActivityViewHolder extends RecyclerView.ViewHolder {

    private int clickMode;

    private ActivityEntity activityEntity;

    private String date;

    /**
     * Only clickMode 1 and 0 install a listener, so any other value leaves the row without a click
     * handler; date is fixed per holder, not per bind.
     */
    public ActivityViewHolder(final View itemView, int clickMode, final String date) {
        super(itemView);
        this.clickMode = clickMode;
        this.date = date;
        // 1: 打开睡眠详情, 0: 打开运动详情
        if (clickMode == 1) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before the first bind finds a null entity and does nothing.
                    if (activityEntity != null) {
                        Context context = itemView.getContext();
                        Intent intent = new Intent(context, NewSleepViewActivity.class);
                        intent.putExtra("happen_date",date);
                        // The entity is passed as a Serializable extra under "DATA_ENTITY",
                        // alongside the date under "happen_date".
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("DATA_ENTITY",activityEntity);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (clickMode == 0) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activityEntity != null) {
                        SportDetailIntent.start(itemView.getContext(), activityEntity);
                    }
                }
            });
        }
    }

    /**
     * itemView must implement ActivityLabel or the cast throws ClassCastException; the view is
     * filled before the field used by the click listener is replaced.
     */
    public void bind(ActivityEntity activityEntity) {
        ((ActivityLabel) itemView).setContent(activityEntity);
        this.activityEntity = activityEntity;
    }

}
