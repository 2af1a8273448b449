/*
 * Screen contract for DeviceFeaturePresenter: receives the filtered feature list and the
 * first-launch guide.
 */
package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.List;

public interface FeatureSettingView {

    void showFeatureList(List<FeatureItem> list);
    void showGuide(int flag);
}
