/*
 * Binds a row that shows a name and a value. When its more area is tapped, it passes the row's
 * FeatureItem to the presenter's applyFeatureItem.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

public class MoreOptionViewHolder extends OptionViewHolder {

    public final TextView nameView;
    public final TextView valueView;
    public final ImageView moreIcon;
    public final View moreContainer;

    public MoreOptionViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.option_name);
        valueView = (TextView) itemView.findViewById(R.id.option_value);
        moreIcon = (ImageView) itemView.findViewById(R.id.option_more);
        moreContainer = itemView.findViewById(R.id.llMore);
    }

    /**
     * Created once per holder and reused on every bind. It reads info at click time, so after
     * recycling it reports the item bound most recently.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.applyFeatureItem(info.getFeatureItem());
        }
    };

    @Override
    protected void bindContent() {
        nameView.setText(info.getNameResId());
        nameView.setTextColor(info.getNameColor());
        valueView.setText(info.getMoreValue());
        valueView.setTextColor(info.getMoreValueColor());
        moreContainer.setOnClickListener(clickListener);
    }
}
