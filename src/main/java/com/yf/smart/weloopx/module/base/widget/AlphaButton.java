/*
 * A Button that shows at DIMMED_ALPHA opacity while pressed or disabled and fully opaque
 * otherwise, using the value defined in AlphaTextView.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时半透明的按钮
 */
public class AlphaButton extends Button {

    public AlphaButton(Context context) {
        super(context);
    }

    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The framework calls this on every press or enabled change, so the opacity follows the state
     * without a listener.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? AlphaTextView.DIMMED_ALPHA : 1f);
    }
}
