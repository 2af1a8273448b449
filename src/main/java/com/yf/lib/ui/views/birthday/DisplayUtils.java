package com.yf.lib.ui.views.birthday;

import android.content.Context;

/**
 * Unit conversion for views.
 */
public class DisplayUtils {

    /**
     * @return dp in pixels of the context's display, rounded
     */
    public static int dpToPx(Context context, float dp) {
        // The value is rounded to the nearest pixel: 1.5dp at density 3 gives 4.5, which rounds to
        // 5. An activity passed to ScreenAdapter.adapt gives the design density here.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
