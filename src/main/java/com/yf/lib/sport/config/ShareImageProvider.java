/*
 * Both methods ignore all their arguments and return a new 1x1 ARGB_8888 bitmap, so a requested
 * width and height are never applied.
 */
package com.yf.lib.sport.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.yf.lib.sport.entities.sport.SportDataEntity;

public class ShareImageProvider {
    public Bitmap createImage(Context context, SportDataEntity entity) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public Bitmap createScaledImage(Context context, SportDataEntity entity, int width, int height) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
