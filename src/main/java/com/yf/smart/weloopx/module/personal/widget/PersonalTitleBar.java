package com.yf.smart.weloopx.module.personal.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;

/**
 * The title bar the personal screens include (include_personal_title): the screen's title, and the
 * back arrow that closes the screen.
 */
public final class PersonalTitleBar {

    private PersonalTitleBar() {
    }

    /**
     * Call only after the content layout is set: tvTitle and btnLeft must already be in the
     * activity's views.
     */
    public static void show(final Activity activity, int titleResId) {
        ((TextView) activity.findViewById(R.id.tvTitle)).setText(titleResId);
        AlphaImageView backButton = (AlphaImageView) activity.findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the screen; no result is set for the caller.
                activity.finish();
            }
        });
    }
}
