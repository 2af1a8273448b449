/*
 * Holds the context, name and appKey given to init and returns them unchanged. Before init runs,
 * these getters return null. retryCount and timeoutSeconds are never assigned, so both getters
 * return 0. A single ShareImageProvider is created with the instance, and every call gets that
 * same provider.
 */
package com.yf.lib.sport.config;

import android.content.Context;

public class SportConfigImpl extends SportConfig {
    private String name;
    private String appKey;
    private Context context;
    private int retryCount=0;
    private int timeoutSeconds;
    private ShareImageProvider imageProvider =new ShareImageProvider();

    @Override
    public void init(Context context, String name, String appKey) {
        this.context = context;
        this.name = name;
        this.appKey = appKey;
    }

    @Override
    public ShareImageProvider getImageProvider() {
        return imageProvider;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
