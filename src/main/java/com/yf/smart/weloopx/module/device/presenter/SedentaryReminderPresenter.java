/*
 * Reads and saves the sedentary-reminder time range through FeatureManager. The feature item's
 * value carries the range and its switch carries on/off. getTimeRange merges the two into one
 * SedentaryConfig, and setTimeRange splits them again. Save results go to the view passed to the
 * constructor.
 */
package com.yf.smart.weloopx.module.device.presenter;

import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

/**
 * Presenter 设置久坐提醒时不活动时间段
 *
 */
public class SedentaryReminderPresenter extends NetworkHelper {
    private String tag = "SedentaryReminderPresenter";
    private SedentaryReminderView view;

    public SedentaryReminderPresenter(SedentaryReminderView view) {
        this.view = view;
    }

    /**
     * 获取当前设置的不活动时间段
     *
     * @return SedentaryConfig 当前设置的不活动时间段
     */
    public SedentaryConfig getTimeRange() {

        FeatureItem featureItem = FeatureManager.getInstance().getFeatureItem(FeatureType.sedentaryRemind);
        SedentaryConfig timeRange = null;
        // Returns null when FeatureManager has no sedentaryRemind item, so callers must handle
        // that case.
        if (featureItem != null) {
            timeRange = (SedentaryConfig) featureItem.getValue();
            // Writes the switch state onto the object that getValue returned, so its enabled flag
            // matches the item.
            timeRange.setEnabled(featureItem.getSwitchOn());
        }
        Logger.info(tag, " timeRange = " + timeRange);
        return timeRange;
    }

    /**
     * 保存不活动时间段
     */
    public void setTimeRange(SedentaryConfig timeRange) {
        // Saved on or off as the range's own flag says.
        FeatureItem featureItem = new FeatureItem(FeatureType.sedentaryRemind, timeRange.isEnabled(), timeRange);
        // saveFeature takes DeviceManager as its first argument and reports through the
        // NetCallback below.
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem result) {
                Logger.info(tag, " Set time range result = " + result.toString());
                // The view from the constructor receives both outcomes, so it must not be null.
                view.onTimeRangeSaved();
            }

            @Override
            public void onFailure(int errCode, String message) {
                Logger.info(tag, " Set time range errCode = " + errCode + ", message = " + message);
                view.onTimeRangeError(errCode, message);
            }
        });
    }
}
