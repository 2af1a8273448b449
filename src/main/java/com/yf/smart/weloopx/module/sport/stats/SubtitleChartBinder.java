/*
 * Binds a chart the same way ChartBinder does and also hides the vSubtitle view under the same
 * root, which it keeps as container. The layout must contain vSubtitle, because the lookup result
 * is used without a null check.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.view.View;

import com.yf.smart.weloopx.R;

public class SubtitleChartBinder extends ChartBinder {

    View container;

    public SubtitleChartBinder(View rootView) {
        super(rootView);
        container = rootView;
        container.findViewById(R.id.vSubtitle).setVisibility(View.GONE);
    }
}
