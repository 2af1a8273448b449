/*
 * A horizontal, centred row holding an indeterminate spinner and a text line whose content is set
 * with setMessage.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示：转圈的进度条和一行文字（如列表底部的"加载中"）
 */
public class LoadingView extends LinearLayout {

    private final TextView messageView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // 20dp in pixels, used for the spinner's square and, halved, as the gap before the text;
        // at density 2 this is 40px with a 20px gap.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(size, size));

        messageView = new TextView(context);
        messageView.setPadding(size / 2, 0, 0, 0);
        // Given in sp, so the text follows the user's font scale.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
