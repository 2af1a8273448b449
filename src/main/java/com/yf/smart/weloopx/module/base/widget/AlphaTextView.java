/*
 * A TextView that owns the dimmed opacity shared with AlphaButton and AlphaImageView and applies
 * it to itself while pressed or disabled.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按下时半透明的文字按钮（标题栏右侧的保存、清除等）
 */
public class AlphaTextView extends TextView {

    /**
     * Opacity of the Alpha* buttons while pressed or disabled.
     */
    static final float DIMMED_ALPHA = 0.5f;

    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on each press or enabled change; a view that is both pressed and disabled still gets
     * 0.5, and only an enabled, unpressed view goes back to 1.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? DIMMED_ALPHA : 1f);
    }
}
