/*
 * Receives each banner list to display, whether defaults or loaded.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.List;

public interface BannerView {
    void showBanners(List<BannerEntity> banners);
}
