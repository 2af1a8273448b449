/*
 * Wraps a row view without binding any data to it.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
