/*
 * Extracts music info only from broadcasts whose action matches the one mode-change action checked
 * in accepts. It reads the command, artist, track and display extras and puts "Unknown" in place
 * of null or empty values.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.lib.log.Logger;

public class KuwoExtractor extends MusicExtractor {
    @Override
    public boolean accepts(Intent intent) {
        return intent.getAction().equals("cn.kuwo.player.CHANGE_MODE");
    }

    @Override
    public MusicInfo extract(Intent intent) {
        final String action = intent.getAction();

        String cmd = getExtra(intent, "command");
        String artist = getExtra(intent, "artist");

        // This is logged before the defaults apply, so a missing artist appears as null or empty.
        Logger.info("","KuwoExtractor " + action + " / "
                + cmd + ", artist = " + artist);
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

        // By position, track fills mAlbum and the display name fills mTrack, and the package is
        // null.
        return new MusicInfo(artist, track, showName, null);
    }
}
