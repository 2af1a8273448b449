/*
 * Screen contract for FeatureListPresenter: receives the full feature list or a disconnection
 * notice.
 */
package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.List;

public interface FeatureListView {
    void showFeatureList(List<FeatureItem> list);
    void onDisconnected();
    void onFeatureUpdated(int featureId, int featureState);
}
