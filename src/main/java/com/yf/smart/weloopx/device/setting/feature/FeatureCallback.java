/*
 * Receives a loaded feature list or a single feature item, either of which may be null, followed
 * by a completion signal.
 */
package com.yf.smart.weloopx.device.setting.feature;

import android.support.annotation.Nullable;

import java.util.List;

public interface FeatureCallback {
    void onLoaded(@Nullable List<FeatureItem> features, @Nullable FeatureItem item);

    void onComplete();
}
