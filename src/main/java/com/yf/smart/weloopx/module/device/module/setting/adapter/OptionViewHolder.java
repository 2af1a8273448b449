/*
 * Base for the settings row holders. bind stores the row and the presenter in fields, then calls
 * the subclass's bindContent, whose views and click listeners read those fields.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.smart.weloopx.module.device.module.setting.feature.DeviceFeaturePresenter;

public abstract class OptionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both fields are null until the first bind, so listeners that read them need bind to have
     * run.
     */
    protected ItemInfo info;
    protected DeviceFeaturePresenter callback;

    public OptionViewHolder(View itemView) {
        super(itemView);
    }


    public void bind(ItemInfo info, DeviceFeaturePresenter callback) {
        this.info = info;
        this.callback = callback;
        bindContent();
    }

    protected abstract void bindContent();
}
