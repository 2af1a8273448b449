/*
 * Abstract facade for NeoAdEntity ad records. getAd returns one record, and loadAd, markAdSeen and
 * markAdJumped each take an entity. getInstance returns a single AdCacheModelImpl, created lazily
 * on the first call.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.cache.AdCacheModelImpl;

public abstract class AdManager {

    public abstract void init(Context context);

    public abstract NeoAdEntity getAd();

    public abstract void markAdSeen(NeoAdEntity adEntity);

    public abstract void loadAd(NeoAdEntity adEntity);

    public abstract void markAdJumped(NeoAdEntity adEntity);

    public static AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final AdManager INSTANCE = new AdCacheModelImpl();
    }

}
