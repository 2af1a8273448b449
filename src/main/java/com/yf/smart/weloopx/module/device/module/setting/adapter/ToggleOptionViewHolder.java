/*
 * Binds a switch row. The toggle sends its checked state to the presenter's setFeature2, a tap
 * elsewhere on the row passes the FeatureItem to applyFeatureItem, and a settings icon appears
 * only when the row asks for it.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

public class ToggleOptionViewHolder extends OptionViewHolder {

    public TextView nameView;
    private OptionToggleButton toggle;
    private ImageView setIcon;
    private RelativeLayout parentLayout;

    public ToggleOptionViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.option_name);
        toggle = (OptionToggleButton) itemView.findViewById(R.id.option_toggle);
        setIcon = (ImageView) itemView.findViewById(R.id.option_set);
        parentLayout = itemView.findViewById(R.id.rlOptionParent);

        // Attached once, in the constructor. It reads callback and info at click time, so it acts
        // on whichever item was bound last and needs bind to have run first.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.applyFeatureItem(info.getFeatureItem());
            }
        });
    }


    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            callback.setFeature2(info.getFeatureItem().getFeature(), isChecked);
        }
    };

    @Override
    protected void bindContent() {
        nameView.setText(info.getNameResId());
        nameView.setTextColor(info.getNameColor());
        toggle.setCheckedFromCode(info.getFeatureItem().getSwitchOn());
        toggle.setOnCheckedChangeListener(checkListener);
        // When isShowSet is false, the icon is set to GONE, so it is removed from the layout
        // instead of leaving a blank space.
        setIcon.setVisibility(info.isShowSet() ? View.VISIBLE : View.GONE);
    }
}
