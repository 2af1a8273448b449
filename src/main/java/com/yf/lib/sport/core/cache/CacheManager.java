/*
 * Keeps one process-wide CacheManager, created by the holder class on the first getInstance call;
 * each init call swaps in a fresh, empty DailyDataCache.
 */
package com.yf.lib.sport.core.cache;

import android.content.Context;

public class CacheManager {

    private DailyDataCache cache;

    private static class CacheManagerHolder {
        static final CacheManager INSTANCE = new CacheManager();
    }

    public void init(Context context, String personKey) {
        cache = new DailyDataCache();
    }

    public static CacheManager getInstance() {
        return CacheManagerHolder.INSTANCE;
    }

}
