/*
 * Base for extractors that turn a music broadcast into MusicInfo. accepts decides whether an
 * extractor handles an intent, and getExtra reads string extras for subclasses.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.smart.weloopx.util.AppLogger;

public abstract class MusicExtractor {
    public abstract MusicInfo extract(Intent intent);
    public abstract boolean accepts(Intent intent);

    /**
     * Returns null when the key is absent, and "" only if reading the extra runs out of memory, so
     * callers test with TextUtils.isEmpty.
     */
    protected String getExtra(@NonNull Intent intent, @NonNull String key) {
        String result = "";

        try {
            result = intent.getStringExtra(key);
        } catch (OutOfMemoryError e) {
            AppLogger.log("MusicExtractor",Log.getStackTraceString(e));
        }

        return result;
    }
}
