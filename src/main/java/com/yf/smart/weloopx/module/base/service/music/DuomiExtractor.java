/*
 * Extracts music info from media-button broadcasts by reading the artist, track and display extras
 * and putting "Unknown" in place of null or empty values.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.lib.log.Logger;

public class DuomiExtractor extends MusicExtractor {
    @Override
    public boolean accepts(Intent intent) {
        // A null action makes this throw NullPointerException, which propagates out through
        // CompositeExtractor.extract.
        return intent.getAction().equals("android.intent.action.MEDIA_BUTTON");
    }

    @Override
    public MusicInfo extract(Intent intent) {
        String action = intent.getAction();

        String cmd = getExtra(intent, "command");
        String artist = getExtra(intent, "artist");
        String track = getExtra(intent, "track");
        String showName = getExtra(intent, "display");


        if (TextUtils.isEmpty(artist)) {
            artist = "Unknown";
        }

        if (TextUtils.isEmpty(track)) {
            track = "Unknown";
        }

        if (TextUtils.isEmpty(showName)) {
            showName = "Unknown";
        }

        // Arguments land by position: artist in mArtist, track in mAlbum, the display name in
        // mTrack, and mPkg is null.
        MusicInfo info = new MusicInfo(artist, track, showName,null);

        // This logs the raw artist extra, not the substituted value, so a missing artist appears
        // as null here.
        Logger.info("DuomiExtractor","DuomiExtractor " + action + " / " + cmd + ", artist = " + intent.getStringExtra("artist"));
        return info;
    }
}
