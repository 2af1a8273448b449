/*
 * Binds one device-setting row: the name, message and title texts, a toggle, and a set or back
 * icon, all filled from the inherited info item on each bindContent call. User actions go to the
 * inherited callback. Toggling calls setFeature2 with the new state. Tapping the row either
 * applies the feature item or, for a do-not-disturb row on device type 1, calls setFeature2 with
 * the current switch state. The do-not-disturb row's layout depends on the device type read from
 * FeatureManager, and its message depends on flags in DeviceSettingStore.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingStore;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

public class SettingOptionHolder extends OptionViewHolder {
    public final TextView nameView;
    public final OptionToggleButton toggleButton;
    public final TextView messageView;
    public final TextView titleView;
    public final ImageView setImage;
    public final ImageView backImage;
    private ConstraintLayout parentLayout;
    private ConfigStore prefs;

    public SettingOptionHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.option_name);
        toggleButton = (OptionToggleButton) itemView.findViewById(R.id.option_toggle);
        messageView = (TextView) itemView.findViewById(R.id.tv_message);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        setImage = (ImageView) itemView.findViewById(R.id.option_set);
        backImage = (ImageView) itemView.findViewById(R.id.iv_back);
        parentLayout = (ConstraintLayout) itemView.findViewById(R.id.rlOptionParent);
    }

    /**
     * Created once per holder and reads info only when it fires, so the same listener serves
     * whichever item is bound at that moment; it passes that item's feature with the new checked
     * state.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debug("thtest", "isChecked = " + isChecked);
            callback.setFeature2(info.getFeatureItem().getFeature(), isChecked);
        }
    };

    @Override
    protected void bindContent() {
        prefs = UserManager.getInstance().getUserDao();
        prefs.getInt("enableDisturbTime", 0);
        nameView.setText(info.getNameResId());
        nameView.setTextColor(info.getNameColor());
        // A message resource id of -1 means the row shows the plain msgContent string instead of a
        // string resource.
        if (info.getMessageResId() == -1) {
            messageView.setText(info.getMsgContent());
        } else {
            messageView.setText(info.getMessageResId());
        }
        // A colour of 0 skips the call, so the text keeps whatever colour it already had.
        if (info.getMsgColor() != 0)
            messageView.setTextColor(info.getMsgColor());
        // The toggle is set to the item's stored switch state before the listener is attached
        // below.
        if (info.getFeatureItem().getSwitchOn()) {
            toggleButton.setCheckedFromCode(true);
        } else {
            toggleButton.setCheckedFromCode(false);
        }
        toggleButton.setOnCheckedChangeListener(checkListener);
        setImage.setVisibility(info.isShowSet() ? View.VISIBLE : View.GONE);
        titleView.setVisibility(info.isShowTitle() ? View.VISIBLE : View.GONE);
        titleView.setText(info.getTitleResId());
        titleView.setTextColor(info.getTitleColor());
        // An empty title gets zero padding so a blank title takes up no extra space.
        if (TextUtils.isEmpty(titleView.getText()))
            titleView.setPadding(0, 0, 0, 0);


        // Every row shows the toggle, even if another bind hid it; the do-not-disturb row below
        // may hide it again.
        toggleButton.setVisibility(View.VISIBLE);
        // The back arrow is hidden by default; only the do-not-disturb row on device type 1 shows
        // it.
        backImage.setVisibility(View.GONE);

        if (info.getFeatureItem().getFeature() == FeatureType.antiDisturb) {
            Logger.debug("thtest", "itemInfo.getFeatureItem().getId() = " + info.getFeatureItem().getFeature());
            // Device type 1 turns the row into a link, showing a back arrow in place of both the
            // set icon and the toggle.
            if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 1) {
                Logger.debug("thtest", "FeatureModel.getInstance().getDeviceInitInfo().getDeviceType() = " + FeatureManager.getInstance().getDeviceConfig().getDeviceType());
                setImage.setVisibility(View.GONE);
                backImage.setVisibility(View.VISIBLE);
                toggleButton.setVisibility(View.GONE);
                Logger.debug("thtest", "otbToggle.setVisibility(View.GONE)");

                // Message priority: auto-sync enabled shows disturb_open; otherwise a ready device
                // shows msgContent; otherwise disturb_close.
                if (DeviceSettingStore.getInstance().isAutoSyncEnabled()) {//勿扰打开
                    messageView.setText(R.string.disturb_open);
                } else if (DeviceSettingStore.getInstance().isDeviceReady()) {
                    messageView.setText(info.getMsgContent());
                } else {
                    messageView.setText(R.string.disturb_close);
                }

                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the item's current stored switch state, not a flipped one.
                        callback.setFeature2(info.getFeatureItem().getFeature(), info.getFeatureItem().getSwitchOn());
                    }
                });
            } else if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 0) {
                // Device type 0 renames the row to timing_disturb, and its toggle now mirrors
                // isDeviceReady instead of the item's switch state set above.
                nameView.setText(R.string.timing_disturb);
                toggleButton.setCheckedFromCode(DeviceSettingStore.getInstance().isDeviceReady());
                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.applyFeatureItem(info.getFeatureItem());
                    }
                });
            }
        } else {
            // Every other feature row applies its feature item when tapped.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.applyFeatureItem(info.getFeatureItem());
                }
            });
        }


    }

}
