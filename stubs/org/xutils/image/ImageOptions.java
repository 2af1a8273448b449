// Stand-in for xUtils 3's ImageOptions: how x.image() shows an image (scale type, placeholder
// while loading, image on failure, memory cache).
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {

    /**
     * Left unset, the scale type stays null in this stub, while xUtils' ImageOptions starts with
     * CENTER_CROP.
     */
    private ImageView.ScaleType imageScaleType;
    private int loadingDrawableId;
    private int failureDrawableId;
    private boolean useMemCache = true;

    private ImageOptions() {
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int drawableId) {
            options.loadingDrawableId = drawableId;
            return this;
        }

        public Builder setFailureDrawableId(int drawableId) {
            options.failureDrawableId = drawableId;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
