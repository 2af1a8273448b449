/*
 * Abstract configuration whose single instance is a SportConfigImpl, created when InstanceHolder
 * is first loaded on the first getInstance call. resetCaches initializes the DAO manager, the
 * cache manager, the sport manager and finally this config, passing each the same context and
 * name. The appKey reaches only the config. setServerBaseUrl just forwards to SportServerConfig.
 */
package com.yf.lib.sport.config;

import android.content.Context;

import com.yf.lib.sport.core.cache.CacheManager;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.core.net.SportServerConfig;
import com.yf.lib.sport.model.SportManager;

public abstract class SportConfig {

    public static SportConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs the four initializations in a fixed order. The config's own context and appKey are set
     * last, so they are not yet updated while the three managers are initializing.
     */
    public static void resetCaches(Context context, String name, String appKey) {
        SportDaoManager.getInstance().init(context, name);
        CacheManager.getInstance().init(context, name);
        SportManager.getInstance().init(context, name);
        SportConfig.getInstance().init(context, name, appKey);
    }

    public static void setServerBaseUrl(String baseUrl) {
        SportServerConfig.getInstance().setBaseUrl(baseUrl);
    }

    protected abstract void init(Context context, String name, String appKey);

    public abstract ShareImageProvider getImageProvider();

    public abstract String getAppKey();

    public abstract Context getContext();

    public abstract int getRetryCount();

    public abstract int getTimeoutSeconds();

    private static class InstanceHolder {
        static final SportConfig instance= new SportConfigImpl();
    }
}
