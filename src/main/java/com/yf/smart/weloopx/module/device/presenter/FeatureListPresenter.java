/*
 * Passes FeatureManager's full feature list, unfiltered, to a FeatureListView. start registers and
 * replays the current list, stop unregisters, and setView and clearView control whether callbacks
 * reach any view.
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.support.annotation.Nullable;

import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

public class FeatureListPresenter extends NetworkHelper {
    private FeatureListView view;

    private final FeatureCallback featureListener = new FeatureCallback() {
        @Override
        public void onLoaded(@Nullable List<FeatureItem> list, @Nullable FeatureItem changedItem) {
            FeatureListView view = FeatureListPresenter.this.view;
            if (null == view) {
                return;
            }
            // Disconnection is checked before the list, so the view hears onDisconnected even when
            // the list is null; a null list while connected is ignored.
            if (DeviceManager.getInstance().getState().isDisconnected()) {
                view.onDisconnected();
            } else if (null != list) {
                view.showFeatureList(list);
            }
        }

        @Override
        public void onComplete() {
        }
    };

    public void start() {
        FeatureManager.getInstance().addListener(featureListener);
        featureListener.onLoaded(FeatureManager.getInstance().getFeatures(), null);
    }

    public void stop() {
        FeatureManager.getInstance().removeListener(featureListener);
    }

    public void setView(FeatureListView view) {
        this.view = view;
    }

    /**
     * stop does not clear the view, so call this as well to drop the reference.
     */
    public void clearView() {
        view = null;
    }

    public boolean isDisconnected2() {
        return DeviceManager.getInstance().getState().isDisconnected();
    }
}
