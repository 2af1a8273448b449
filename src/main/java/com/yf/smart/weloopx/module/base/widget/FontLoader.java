/*
 * Returns asset fonts by handing every lookup to TypefaceCache.getTypeface, with DEFAULT_FONT used
 * when no path is given.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.yf.lib.time.TypefaceCache;

/**
 * 加载assets中的字体；每个字体只创建一次（由TypefaceCache缓存）
 */
public final class FontLoader {

    /**
     * The number font used by titles, charts and values.
     */
    public static final String DEFAULT_FONT = "fonts/dincond_bold.otf";

    /**
     * Only static helpers, so no instance is made.
     */
    private FontLoader() {
    }

    public static Typeface getTypeface(Context context) {
        return getTypeface(context, DEFAULT_FONT);
    }

    public static Typeface getTypeface(Context context, String assetPath) {
        return TypefaceCache.getTypeface(context, assetPath);
    }

    /**
     * load and loadTypeface give the same result as getTypeface(context, assetPath); they differ
     * only in name.
     */
    public static Typeface load(Context context, String assetPath) {
        return getTypeface(context, assetPath);
    }

    public static Typeface loadTypeface(Context context, String assetPath) {
        return getTypeface(context, assetPath);
    }
}
