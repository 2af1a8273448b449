/*
 * Binds a do-not-disturb settings row. It shows the item's name and colour, a message taken from a
 * resource or from plain text, and an open or closed label that follows the feature's switch
 * state. Tapping the row passes the feature type and the current switch state to the presenter
 * through setFeature2.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

/**
 * 勿扰专用的holder
 */
public class DisturbTextViewHolder extends OptionViewHolder {

    private Handler handler = new Handler();
    public final TextView nameView;
    public final TextView messageView;
    public final TextView titleView;
    public final TextView findView;
    private ConstraintLayout parentLayout;

    public DisturbTextViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.option_name);
        messageView = (TextView) itemView.findViewById(R.id.tv_message);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        findView = itemView.findViewById(R.id.option_find);
        parentLayout = itemView.findViewById(R.id.rlOptionParent);
    }

    @Override
    protected void bindContent() {

        nameView.setText(info.getNameResId());
        nameView.setTextColor(info.getNameColor());

        // A message resource id of -1 selects the plain msgContent string; any other value is
        // loaded as a string resource.
        if (info.getMessageResId() == -1) {
            messageView.setText(info.getMsgContent());
        } else {
            messageView.setText(info.getMessageResId());
        }

        Logger.debug("thtest","itemInfo.getFeatureItem().isEnable = " + info.getFeatureItem().getSwitchOn());
        if (info.getFeatureItem().getSwitchOn()) {
            findView.setText(R.string.disturb_open);
        } else {
            findView.setText(R.string.disturb_close);
        }

        // A new listener is set on each bind and replaces the one left from the item this recycled
        // holder showed before. It reads the switch state when the row is clicked, not when it is
        // bound.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setFeature2(FeatureType.antiDisturb,info.getFeatureItem().getSwitchOn());
            }
        });
    }

}
