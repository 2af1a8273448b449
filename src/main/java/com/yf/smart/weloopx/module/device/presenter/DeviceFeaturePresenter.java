/*
 * Feeds a settings screen the subset of device features it shows. start registers with
 * FeatureManager and immediately replays the current list, after which each FeatureManager load
 * calls onLoaded; stop unregisters. onLoaded keeps only the six types in features, in that order,
 * and hands them to the view. The remaining methods read connection and device details from
 * DeviceManager or unbind the device.
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceFeaturePresenter extends NetworkHelper {

    private static final String TAG = "a";

    private FeatureSettingView view;
    /**
     * Acts as both a filter and a display order: items of any other type are dropped.
     */
    private static final FeatureType[] features = {
            FeatureType.alarm,
            FeatureType.scheduleRemind,
            FeatureType.incomingCallIdentify,
            FeatureType.watchface,
            FeatureType.myCard,
            FeatureType.camera,
    };

    private final FeatureCallback featureListener = new FeatureCallback() {

        @Override
        public void onLoaded(@Nullable List<FeatureItem> list, @Nullable FeatureItem changedItem) {
            FeatureSettingView view = DeviceFeaturePresenter.this.view;
            // Nothing reaches the view while the device is disconnected, while no view is set, or
            // when the list is null; changedItem is ignored.
            if (null == list || null == view || DeviceManager.getInstance().getState().isDisconnected()) {
                return;
            }
            List<FeatureItem> featureItemList = new ArrayList<>();

            // The outer loop over features fixes the order: a list of camera, backLight and alarm
            // yields alarm then camera, and repeated items of one type are all kept.
            for (FeatureType type : features) {
                for (FeatureItem i : list) {
                    if (i.getFeature() == type) {
                        featureItemList.add(i);
                    }
                }
            }

            Logger.debugAndRecord(TAG, " Will back UI featureItemList   = " + featureItemList);
            view.showFeatureList(featureItemList);
        }

        @Override
        public void onComplete() {
        }
    };

    public void start() {
        FeatureManager.getInstance().addListener(featureListener);
        // Replays the current state at once with no changed item, so the view does not wait for
        // the next load.
        featureListener.onLoaded(FeatureManager.getInstance().getFeatures(), null);
    }

    public void stop() {
        FeatureManager.getInstance().removeListener(featureListener);

    }

    public void disconnectDevice() {
        DeviceManager.getInstance().unbind();
    }

    /**
     * Returns the model string of DeviceManager's DeviceModel2, not this package's DeviceModel.
     */
    public String getDeviceModel() {
        return DeviceManager.getInstance().getDeviceModel().getModel();
    }

    public String getDeviceName() {
        return DeviceManager.getInstance().getDeviceName();
    }

    public DeviceModel2 getDeviceType() {
        return DeviceManager.getInstance().getDeviceModel();
    }

    public boolean isConnected2() {
        return DeviceManager.getInstance().getState().isConnected();
    }

    public void setView(FeatureSettingView view) {
        this.view = view;
    }

    public void onFirstLaunch() {
        // Runs only while the device novice-boot flag is 0. The view must already be set, because
        // it is called without a null check.
        if (SettingsManager.getInstance().getNoviceBootDevice() == 0) {
            // The flag is set before the guide is shown, so later calls skip the guide.
            SettingsManager.getInstance().setNoviceBootDevice(1);
            view.showGuide(1);
        }
    }
}
