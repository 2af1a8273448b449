/*
 * Holds the artist, album, track and source package of a song. MusicServiceStub stores its
 * toString output and restores it with fromJson inherited from IsGson.
 */
package com.yf.smart.weloopx.module.base.service.music;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public final class MusicInfo extends IsGson {
    public String mArtist;
    public String mAlbum;
    public String mTrack;


    public String mPkg;

    public MusicInfo(String artist, String album, String title, String pkg) {
        mArtist = artist;
        mAlbum = album;
        mTrack = title;
        mPkg = pkg;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof MusicInfo)) {
            return false;
        }
        // Equality compares the toString output, which comes from IsGson.
        return toString().equals(obj.toString());
    }
}
