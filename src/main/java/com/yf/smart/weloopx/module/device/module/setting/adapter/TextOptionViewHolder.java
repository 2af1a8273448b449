/*
 * Binds a row whose whole item view is a single TextView. A tap asks the presenter to turn the
 * row's feature on through setFeature2 with true.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.view.View;
import android.widget.TextView;

public class TextOptionViewHolder extends OptionViewHolder {


    public final TextView textView;

    public TextOptionViewHolder(View itemView) {
        super(itemView);
        // The item view itself must be a TextView, or this cast throws ClassCastException.
        textView = (TextView) itemView;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null && info != null) {
                callback.setFeature2(info.getFeatureItem().getFeature(), true);
            }
        }
    };

    @Override
    protected void bindContent() {
        textView.setText(info.getNameResId());
        textView.setTextColor(info.getNameColor());
        textView.setOnClickListener(clickListener);
    }
}
