/*
 * An ImageView that dims itself with the same DIMMED_ALPHA as AlphaButton and AlphaTextView
 * whenever it is pressed or disabled.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时半透明的图片按钮（标题栏的返回、添加等按钮）
 */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by the framework when the pressed or enabled state changes; super keeps the default
     * drawable update, and the opacity is set after it.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed or disabled shows at half opacity; otherwise fully opaque.
        setAlpha(isPressed() || !isEnabled() ? AlphaTextView.DIMMED_ALPHA : 1f);
    }
}
