/*
 * Declares the single call through which a row view is filled from an ActivityEntity;
 * ActivityViewHolder casts its item view to this type.
 */
package com.yf.smart.weloopx.module.goal.widget;

import com.yf.lib.sport.entities.daily.ActivityEntity;

public interface ActivityLabel {

    void setContent(ActivityEntity activityEntity);

}
