/*
 * Draws a horizontal progress bar as two round-capped strokes as thick as the view is tall: a
 * full-width background track, and over it a progress segment proportional to a value from 0 to
 * 100.
 */
package com.yf.lib.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.R;

/**
 * 只有 一段 背景颜色 和 进度条颜色的 进度条
 */
public class RoundedProgressBar extends View {

    private int progress;

    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint;

    public RoundedProgressBar(Context context) {
        this(context, null);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedProgressBar);
        try {
            progressPaint.setColor(a.getColor(R.styleable.RoundedProgressBar_libyf_RoundedProgressBar_progressColor, 0xffffff00));

            bgPaint.setColor(a.getColor(R.styleable.RoundedProgressBar_libyf_RoundedProgressBar_bgColor, 0xff888888));
        } finally {
            a.recycle();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values are clamped to 0–100, and the view redraws only when the clamped value changes.
     */
    public void setProgress(int progress) {
        if (progress < 0)
            progress = 0;
        else if (progress > 100)
            progress = 100;

        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke width equals the view height, so the line fills the view vertically.
        progressPaint.setStrokeWidth(h);
        bgPaint.setStrokeWidth(h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both ends are inset by half the height so the round caps stay inside the view.
        int mid = (getHeight() + 1) / 2;

        float x1 = mid;
        float x2 = getWidth() - mid;
        float y = mid;

        canvas.drawLine(x1, y, x2, y, bgPaint);

        // Integer math maps 0–100 onto the inner track: width 200 and height 20 give mid 10 and a
        // track from 10 to 190, and progress 50 ends at 10+50*180/100 = 100.
        x2 = x1 + progress * (getWidth() - 2 * mid) / 100;
        canvas.drawLine(x1, y, x2, y, progressPaint);
    }
}
