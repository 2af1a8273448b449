/*
 * Draws a horizontal progress bar: a grey rounded track the full width of the view, with a
 * gradient-filled rounded bar over it whose right edge is width × progress. Both onSizeChanged and
 * setProgress route through updateWidth, which recomputes both rects and invalidates. Without an
 * exact height, the view measures as the 10 dp bar plus padding.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.ui.views.birthday.DisplayUtils;

public class RoundRectView extends View {

    private Paint backgroundPaint,progressPaint;

    private int viewWidth;

    private RectF backgroundRect,progressRect;

    /**
     * Stays 0 until setProgress is called; it is a fraction of the width with no upper clamp, so
     * values above 1 draw the bar past the track.
     */
    private float progress;

    private int barHeight;

    /**
     * The gradient ends, replaceable through setGradientColors.
     */
    private int startColor = START_COLOR;

    private int endColor = END_COLOR;

    private static final int BACKGROUND_COLOR = Color.parseColor("#eeeeee");

    private static final int START_COLOR = Color.parseColor("#09d670");

    private static final int END_COLOR = Color.parseColor("#1cf378");

    public RoundRectView(Context context) {
        super(context);
        init(context);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundRectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Without a width limit, the last laid-out width is kept. It is 0 before the first
            // onSizeChanged, so the first pass gives only the padding.
            width = Math.max(viewWidth, getPaddingLeft() + getPaddingRight());
        }
        // Only EXACTLY uses the spec height; AT_MOST and UNSPECIFIED use padding plus the bar
        // height from init.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            float contentHeight = backgroundRect.height();
            height = (int) (getPaddingTop() + contentHeight + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the stored width and both rects in step with the laid-out width.
        updateWidth(w);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole canvas white before drawing the track and the bar.
        canvas.drawColor(Color.WHITE);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        // The gradient spans from 0 to the bar's right edge, so the full start-to-end colour range
        // shows however short the bar is.
        LinearGradient linearGradient = new LinearGradient(0, 0, progressRect.right, 0, startColor, endColor, Shader.TileMode.MIRROR);//水平渐变
        progressPaint.setShader(linearGradient);
        // The track is drawn first and the bar over it, both with a 15 px corner radius.
        canvas.drawRoundRect(backgroundRect, 15, 15, backgroundPaint);
        canvas.drawRoundRect(progressRect, 15, 15, progressPaint);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        // The bar height is 10 dp in pixels; both rects start zero-width until a width arrives.
        barHeight = DisplayUtils.dpToPx(context, 10);
        backgroundRect = new RectF(0, 0, 0, barHeight);
        progressRect = new RectF(0, 0, 0, barHeight);
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
    }

    public void setProgress(float progress) {
        // Anything under 0.05 is raised to 0.05, so 0 still shows a 5% sliver; with width 400,
        // progress 0.5 ends the bar at 200.
        if (progress < 0.05f) {
            this.progress = 0.05f;
        } else {
            this.progress = progress;
        }
        // Reuses the last laid-out width, which is 0 before the first layout, so the bar stays
        // empty until onSizeChanged supplies a width.
        updateWidth(viewWidth);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * Sets the track's right edge to w and the bar's right edge to w × progress, e.g. 400 × 0.05 =
     * 20.
     */
    private void updateWidth(int w) {
        viewWidth = w;
        backgroundRect.right = w;
        progressRect.right = backgroundRect.right * progress;
        invalidate();
    }

}
