/*
 * LinearLayout whose children are tab titles, with a coloured indicator under or behind the
 * selected tab, a faint bottom line and dividers between tabs drawn on top. setScrollPosition
 * stores the selected tab and scroll offset and triggers a redraw. onDraw slides the indicator
 * between the current and next child and blends their colours. Colours come from a
 * SegmentColorAdapter, which must be set before the first draw with children. An optional corner
 * radius clips all of the drawing to a rounded rectangle.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 标签页指示器
 */
class TabIndicatorView extends LinearLayout {

    private float density;

    private final Paint indicatorPaint;
    private final Paint dividerPaint;

    private final Paint bottomLinePaint;
    private final int bottomLineHeight;

    private final int indicatorHeight;
    private final float dividerHeightRatio;

    /**
     * When true the indicator fills the whole height behind the tab and the bottom line is not
     * drawn.
     */
    private boolean indicatorAtTop = false;

    private SegmentColorAdapter adapter;

    private final int foregroundColor;

    private int selectedPosition;
    /**
     * Fraction, from 0 to 1, of the way toward the next tab; it drives both the indicator position
     * and the colour blend.
     */
    private float positionOffset;


    private float cornerRadius;
    private Path indicatorPath = new Path();

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so this is needed for the indicator to appear.
        setWillNotDraw(false);

        density = getResources().getDisplayMetrics().density;

        TypedValue fgValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, fgValue, true);

        // The theme's foreground colour at alpha (byte)(0.15 * 255) = 38, about 15% opacity, used
        // for the bottom line.
        foregroundColor = withAlpha(fgValue.data, (byte) (0.15 * 255));

        bottomLineHeight = (int) (2 * density);
        bottomLinePaint = new Paint();
        bottomLinePaint.setColor(foregroundColor);

        indicatorHeight = (int) (8 * density);
        indicatorPaint = new Paint();

        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setAdapter(SegmentColorAdapter adapter) {
        this.adapter = adapter;
    }

    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }

    public void setIndicatorAtTop(boolean indicatorAtTop) {
        this.indicatorAtTop = indicatorAtTop;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w ,h, oldw, oldh);
        // The clip path is built only here, from the radius held at this moment, and covers the
        // whole view.
        indicatorPath.reset();
        indicatorPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        // The divider ratio is clamped to 0..1, so dividers never extend past the view's height.
        final float dHeightRatio = Math.min(Math.max(0f, dividerHeightRatio), 1f);
        final int dhHeight = (int) (height * dHeightRatio);

        if (cornerRadius > 0f) {
            canvas.save();
            canvas.clipPath(indicatorPath);
        }


        // 绘制背景色
        if (childCount > 0) {
            // selectedPosition must be a valid child index, or getChildAt returns null.
            final View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            int color = adapter.getColor(selectedPosition);
            // Interpolation happens only when there is a next tab; on the last tab the indicator
            // stays put.
            if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                int nextColor = adapter.getColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // 计算下一个标签的左右坐标
                final View nextTitle = getChildAt(selectedPosition + 1);
                // Linear slide between tabs: with an offset of 0.25, a current left of 0 and a
                // next left of 100, the indicator's left edge is at 25.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            if (indicatorAtTop) {
                canvas.drawRect(left, 0, right, height, indicatorPaint);
            } else {
                canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
            }
        }

        if (!indicatorAtTop) {
            canvas.drawRect(0, height - bottomLineHeight, getWidth(), height, bottomLinePaint);
        }

        // 绘制分割线
        int dHeight = (height - dhHeight) / 2;
        // Dividers are drawn at the right edge of each child except the last, centred vertically;
        // a height of 48 gives a line from 12 to 36.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            // 初始化截断线的颜色
            dividerPaint.setColor(adapter.getSeparatorColor(i));
            canvas.drawLine(child.getRight(), dHeight, child.getRight(), dHeight + dhHeight, dividerPaint);
        }

        if (cornerRadius > 0f) {
            canvas.restore();
        }
    }

    /**
     * Replaces the top byte with the alpha; the rest of the base colour is kept.
     */
    private static int withAlpha(int baseColor, byte alpha) {
        return (alpha << 24) | (baseColor & 0xFFFFFF);
    }

    /**
     * ratio weights color1: blending red 255 toward 0 with a ratio of 0.25 gives 63.75, truncated
     * to 63, and the result is always fully opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
