/*
 * Draws a progress square in three layers, clipped to a rounded rectangle: a background fill, a
 * pie wedge whose angle is the progress, and an outline along the rounded edge. onBoundsChange
 * derives the rectangle, the covering circle, the clip path and the centred gradients. The colour
 * and radius setters rebuild only what they affect, and setProgress just clamps the value and
 * redraws. A layer is drawn only when its colour list is set, and the wedge and outline only once
 * progress is above zero.
 */
package com.yf.smart.weloopx.module.goal.widget.chatview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

/**
 * A rounded square that fills clockwise from twelve o'clock as its progress grows, like a clock
 * hand sweeping round: progress runs from 0 to {@link #getMaxProgress()} (degrees). The background,
 * the swept part and the outline each take a list of colours laid round the sweep.
 */
public class SweepProgressDrawable extends Drawable {

    /**
     * Progress is in degrees, so 360 is a full turn and 90 fills the quarter from twelve to three
     * o'clock.
     */
    private static final float MAX_PROGRESS = 360f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final RectF sweepRect = new RectF();
    private final Path clipPath = new Path();

    private int[] backgroundColors;
    private int[] progressColors;
    /**
     * These colours paint the outline stroke, not a second wedge.
     */
    private int[] secondaryProgressColors;
    private float cornerRadius;
    private float progress;

    public SweepProgressDrawable() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
    }

    public void setBackgroundColors(int[] colors) {
        backgroundColors = colors;
        updateShaders();
    }

    public void setProgressColors(int[] colors) {
        progressColors = colors;
        updateShaders();
    }

    public void setSecondaryProgressColors(int[] colors) {
        secondaryProgressColors = colors;
        updateShaders();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        updatePath();
        invalidateSelf();
    }

    /**
     * Values outside 0 to the maximum are held at the nearer end.
     */
    public void setProgress(float progress) {
        // Example: -10 becomes 0 and 400 becomes 360.
        this.progress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    public float getMaxProgress() {
        return MAX_PROGRESS;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The sweep is cut from a circle round the square so it reaches the corners.
        float radius = (float) Math.hypot(rect.width(), rect.height()) / 2f;
        // For a 100 by 100 square the radius is about 70.7. The circle's bounds therefore reach
        // past each side, and the wedge's edge stays outside the corners.
        sweepRect.set(rect.centerX() - radius, rect.centerY() - radius,
                rect.centerX() + radius, rect.centerY() + radius);
        updatePath();
        // The shaders are centred on rect, so they must be rebuilt once the bounds are known; any
        // made earlier were centred on an empty rect.
        updateShaders();
    }

    private void updatePath() {
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    private void updateShaders() {
        backgroundPaint.setShader(createShader(backgroundColors));
        progressPaint.setShader(createShader(progressColors));
        outlinePaint.setShader(createShader(secondaryProgressColors));
        invalidateSelf();
    }

    /**
     * A gradient round the centre that starts at twelve o'clock; one colour paints plain.
     */
    private SweepGradient createShader(int[] colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        // SweepGradient needs at least two colours, so a single colour is repeated, which gives a
        // plain fill.
        int[] stops = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        SweepGradient gradient = new SweepGradient(rect.centerX(), rect.centerY(), stops, null);
        Matrix matrix = new Matrix();
        // A SweepGradient starts at three o'clock. Turning it back 90 degrees about the centre
        // lines its first colour up with the wedge's start.
        matrix.setRotate(-90f, rect.centerX(), rect.centerY());
        gradient.setLocalMatrix(matrix);
        return gradient;
    }

    @Override
    public void draw(Canvas canvas) {
        if (rect.isEmpty()) {
            return;
        }
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        if (backgroundColors != null) {
            canvas.drawRect(rect, backgroundPaint);
        }
        if (progress > 0 && progressColors != null) {
            // An angle of -90 degrees is twelve o'clock. useCenter makes a pie slice reaching to
            // the centre, which the clip then trims to the rounded square.
            canvas.drawArc(sweepRect, -90f, progress, true, progressPaint);
        }
        // The clip is undone before the outline is drawn, so the half of the stroke that lies
        // outside the path is not cut off.
        canvas.restoreToCount(saved);
        if (progress > 0 && secondaryProgressColors != null) {
            canvas.drawPath(clipPath, outlinePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        outlinePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
        outlinePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
