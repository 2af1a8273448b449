/*
 * Concrete single instance that wires up the model layer at startup. configure logs the base URL,
 * stores it in ApiUrls, then initializes ObjectCacheManager and SportModel with the Context, in
 * that order. It returns itself so calls can chain.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.storage.cache.ObjectCacheManager;
import com.yf.smart.weloopx.core.sport.SportModel;

public class ModelConfig {

    public static ModelConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ModelConfig configure(Context context, String baseUrl) {
        com.yf.lib.log.Logger.error("ModelConfig", "url=" + baseUrl);
        ApiUrls.getInstance().setBaseUrl(baseUrl);
        ObjectCacheManager.getInstance().init(context);
        SportModel.getInstance().init(context);
        return this;
    }

    /**
     * Forwards the listener straight to ApiUrls; ModelConfig keeps no reference to it.
     */
    public void setListener(ApiUrls.TokenInvalidListener listener) {
        ApiUrls.getInstance().setTokenInvalidListener(listener);
    }

    private static class InstanceHolder {
        static final ModelConfig INSTANCE = new ModelConfig();
    }
}
