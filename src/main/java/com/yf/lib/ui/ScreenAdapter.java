package com.yf.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Fits the screens to a design 360dp wide. {@link #adapt(Activity)} sets an activity's density so
 * that the short side of the screen is 360dp, which makes the layouts' dp sizes the design's on
 * every screen; the instance turns sizes into pixels of this screen.
 */
public class ScreenAdapter {

    private static final float DESIGN_WIDTH_DP = 360f;

    private static ScreenAdapter instance;

    // the density at which the screen's short side is DESIGN_WIDTH_DP
    private final float designDensity;

    private ScreenAdapter(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side is used so the density is the same in portrait and landscape. For
        // example, 1080 by 1920 pixels gives 1080 / 360 = 3.0 pixels per dp.
        designDensity = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH_DP;
    }

    /**
     * Only the first call sets the density. The application context is kept so that the static
     * instance never holds an activity.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ScreenAdapter(context.getApplicationContext());
        }
    }

    /**
     * @throws IllegalStateException before {@link #init} or {@link #adapt(Activity)}
     */
    public static synchronized ScreenAdapter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ScreenAdapter.init has not been called");
        }
        return instance;
    }

    /**
     * Gives the activity the design density, keeping the user's font scale. Call it before the
     * activity's views are made.
     */
    public static void adapt(Activity activity) {
        init(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, scaledDensity 3.3 over density 3.0 gives a font scale of 1.1, which is then
        // applied to the design density.
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = instance.designDensity;
        metrics.scaledDensity = instance.designDensity * fontScale;
        // DENSITY_DEFAULT is 160, so a design density of 3.0 gives 480 dpi.
        metrics.densityDpi = Math.round(instance.designDensity * DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Same as {@link #adapt(Activity)}.
     */
    public static void apply(Activity activity) {
        adapt(activity);
    }

    /**
     * @param size a size in the design's dp
     * @return the pixels it takes on this screen
     */
    public float adapt(float size) {
        return size * designDensity;
    }

    /**
     * @return dp in pixels at the display's own density
     */
    public float dpToPx(float dp) {
        // This reads the system resources, not the activity metrics that adapt(Activity) rewrites,
        // so it can differ from adapt(float).
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
