package com.yf.ui.util;

import android.content.Context;

/**
 * Converts dp to pixels of the context's display.
 */
public class DensityUtil {

    public static float toPx(Context context, float dp) {
        // Density is pixels per dp: at 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return the pixels rounded to a whole number
     */
    public static int dp2px(Context context, float dp) {
        // Halves round up, so 10.5 px gives 11.
        return Math.round(toPx(context, dp));
    }
}
