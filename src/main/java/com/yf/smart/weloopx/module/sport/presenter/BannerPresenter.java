/*
 * Drives a BannerView from banner lists. Loading shows the bundled defaults at once and then any
 * list SportModel returns, while refreshing asks SportModel again without showing the defaults.
 * Both paths drop error results, so the view keeps whatever it last showed.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.storage.cache.BannerDefaults;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

/**
 * Presenter for banner view
 */

public class BannerPresenter extends NetworkHelper {
    private BannerView view;

    public BannerPresenter(BannerView view) {
        this.view = view;
    }

    public void loadBanners() {
        // The defaults reach the view before the request, so the banner area is filled even when
        // the load fails or is slow.
        List<BannerEntity> accountBannerInfos = BannerDefaults.getDefaultBanners();
        view.showBanners(accountBannerInfos);
        SportModel.getInstance().loadBanners(new ResultCallback<List<BannerEntity>>() {
            @Override
            public void onSuccess(List<BannerEntity> result) {
                view.showBanners(result);
            }

            @Override
            public void onResult(int errcode, String msg) {
                // nothing to do
            }
        });
    }

    /**
     * Unlike loadBanners, a failed refresh leaves the banners already on screen untouched.
     */
    public void refreshBanners() {
        SportModel.getInstance().loadBanners(new ResultCallback<List<BannerEntity>>() {
            @Override
            public void onSuccess(List<BannerEntity> result) {
                view.showBanners(result);
            }

            @Override
            public void onResult(int errcode, String msg) {
                // nothing to do
            }
        });
    }

    public void release() {
    }
}
