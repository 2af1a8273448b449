/*
 * Binds a combined row with a switch part, a more part and a message. The switch sends its checked
 * state to the presenter's setFeature2, and a tap on the more part hands the FeatureItem to
 * applyFeatureItem. An extra content block is shown only while the feature item reports that it is
 * not enabled.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

public class ToggleMoreOptionViewHolder extends OptionViewHolder {

    /**
     * Kept in a field, so the same listener object is re-attached on every bind instead of a new
     * one being made.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            callback.setFeature2(info.getFeatureItem().getFeature(), isChecked);
        }
    };

    public final LinearLayout contentLayout;

    public final TextView nameView;
    public final OptionToggleButton toggle;
    public final TextView moreNameView;
    public final TextView moreValueView;
    public final ImageView moreIcon;
    public final View moreContainer;
    public final TextView messageView;

    public ToggleMoreOptionViewHolder(View itemView) {
        super(itemView);

        // Both included parts contain a view with the id option_name, so each lookup is scoped to
        // its own include to reach the right one.
        final View switchView = itemView.findViewById(R.id.include_switch);
        nameView = (TextView) switchView.findViewById(R.id.option_name);
        toggle = (OptionToggleButton) switchView.findViewById(R.id.option_toggle);

        final View moreView = itemView.findViewById(R.id.include_more);
        moreNameView = (TextView) moreView.findViewById(R.id.option_name);
        moreValueView = (TextView) moreView.findViewById(R.id.option_value);
        moreIcon = (ImageView) moreView.findViewById(R.id.option_more);
        moreContainer = moreView.findViewById(R.id.llMore);

        messageView = (TextView) itemView.findViewById(R.id.tv_message);
        contentLayout = itemView.findViewById(R.id.llContent);

    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.applyFeatureItem(info.getFeatureItem());
        }
    };

    @Override
    protected void bindContent() {
        nameView.setText(info.getNameResId());

        // The checked state is applied before the listener is attached. The listener reads info
        // when it fires, so it reports the feature of the item currently bound.
        toggle.setCheckedFromCode(info.getFeatureItem().getSwitchOn());
        toggle.setOnCheckedChangeListener(checkListener);

        nameView.setTextColor(info.getNameColor());
        moreNameView.setTextColor(info.getNameColor());
        moreValueView.setTextColor(info.getMoreValueColor());
        moreNameView.setText(info.getMoreNameResId());
        moreValueView.setText(info.getMoreValue());
        moreContainer.setOnClickListener(clickListener);
        // The resource text is tried first; if it comes out empty, msgContent is shown instead.
        messageView.setText(info.getMessageResId());
        if (TextUtils.isEmpty(messageView.getText())){
            messageView.setText(info.getMsgContent());
        }
        contentLayout.setVisibility(info.getFeatureItem().getEnabled() ? View.GONE : View.VISIBLE);
    }
}
