/*
 * Fallback extractor that accepts any intent and reads the artist, album and track extras, putting
 * "Unknown" in place of any that are null or empty.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.smart.weloopx.util.AppLogger;

public class DefaultExtractor extends MusicExtractor {
    @Override
    public MusicInfo extract(Intent intent) {
        AppLogger.log("DefaultExtactor","intent:" + intent);
        String artist = getExtra(intent, "artist");
        String album = getExtra(intent, "album");
        String track = getExtra(intent, "track");
        // The package extra is passed through as read, so it may be null or empty in the result.
        String pkg = getExtra(intent, "origninal package");

        if (TextUtils.isEmpty(artist)) {
            artist = "Unknown";
        }

        if (TextUtils.isEmpty(album)) {
            album = "Unknown";
        }

        if (TextUtils.isEmpty(track)) {
            track = "Unknown";
        }

        return new MusicInfo(artist, album, track, pkg);
    }

    @Override
    public boolean accepts(Intent intent) {
        return true;
    }
}
