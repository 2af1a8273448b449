/*
 * Computes scroll positions over time for two kinds of motion. startScroll moves by a fixed delta
 * over a given duration along a viscous-fluid curve or a supplied interpolator. fling derives its
 * duration and travel distance from the starting velocity and follows a precomputed spline clamped
 * to bounds. Both record a start time and a target; the caller then calls computeScrollOffset each
 * frame, which updates currX and currY from the elapsed time and marks the scroller finished at
 * the end. A fling started while another is still running can add the old velocity when the
 * directions agree.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 支持惯性滑动的滚动计算器
 */
public class FlingScroller {
    private boolean finished;

    /**
     * 0 for startScroll and 1 for fling; selects the branch in computeScrollOffset.
     */
    private int mode;

    private int startX;
    private int startY;

    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;

    private int minY;
    private int maxY;

    private int currX, currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;

    private boolean flywheel;
    private Interpolator interpolator;
    private final float physicalCoeff;
    private float deceleration;
    /**
     * Holds the initial fling speed (the velocity magnitude), not a length; getCurrVelocity
     * subtracts the decay from it.
     */
    private float distance;

    private static float VISCOUS_SCALE = 8.0f;
    private static float VISCOUS_NORMALIZER = 1.0f;
    private static float VELOCITY_BASE = 800.0f;

    static {
        // This runs after VISCOUS_NORMALIZER has been set to 1, so viscousFluid(1) is computed
        // unscaled, and its reciprocal makes viscousFluid(1) return exactly 1 from then on.
        VISCOUS_NORMALIZER = 1.0f / viscousFluid(1.0f);
    }

    /**
     * Maps an elapsed fraction 0..1 to progress 0..1, using one formula for inputs below 1/8 and
     * another at or above it.
     */
    static float viscousFluid(float x) {
        float f = VISCOUS_SCALE * x;
        float f2;
        if (f < 1.0f) {
            f2 = f - (1.0f - (float) Math.exp(-f));
        } else {
            f2 = 0.36787945f + (1.0f - (float) Math.exp(1.0f - f)) * 0.63212055f;

        }
        return f2 * VISCOUS_NORMALIZER;
    }

    public FlingScroller(Context context, Interpolator mInterpolator) {
        this(context, mInterpolator, true);
    }

    public FlingScroller(Context context, Interpolator mInterpolator, boolean flywheel) {
        finished = true;
        interpolator = mInterpolator;
        // Screen density times 160 gives pixels per inch, which scales the deceleration to the
        // display.
        physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private static float SPLINE_POSITIONS[];
    private static final float INFLEXION = 0.4f;

    static {
        // Builds a 101-entry progress table, one entry per hundredth of elapsed time. Each entry
        // bisects the curve's x parameter until its time coordinate is within 0.00001 of i/100,
        // then stores the matching y. x_min carries over between entries, so each search starts at
        // the previous solution; this relies on the targets rising with i.
        float x_min = 0.0f;
        SPLINE_POSITIONS = new float[101];
        for (int i = 0; i <= 100; i++) {
            float f = i / 100f;
            float x_max = 1.0f;
            do {
                // iterate
                float x = x_min + (x_max - x_min) / 2.0f;
                float coef = 3.0f * x * (1.0f - x);
                // The qualified name lets this block use a constant declared further down; being a
                // compile-time constant, it is already 0.6 here.
                float tx = coef * ((1.0f - x) * INFLEXION + FlingScroller.POST_INFLEXION_WEIGHT * x) + x * x * x;
                if (Math.abs(tx - f) < 0.00001) {
                    // calculate the value
                    float y = coef + x * x * x;
                    SPLINE_POSITIONS[i] = y;
                    break;
                }
                if (tx > f)
                    x_max = x;
                else
                    x_min = x;
            } while (true);
        }

        // Forces the last entry to exactly 1 so that a fling ends on its target.
        SPLINE_POSITIONS[100] = 1.0f;
    }

    /**
     * ln 0.75 / ln 0.9, about 2.73; fling uses it, and it minus 1, in the duration and distance
     * exponents.
     */
    private static final float DECELERATION_EXPONENT = (float) (Math.log(0.75D) / Math
            .log(0.90000000000000002D));
    private static final float POST_INFLEXION_WEIGHT = 1.0F - INFLEXION;

    private float computeDeceleration(float friction) {
        return 386.0878f * physicalCoeff * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean flag) {
        finished = flag;
    }

    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        // The initial speed minus the deceleration times elapsed milliseconds over 2000; it turns
        // negative once enough time has passed.
        return distance - (deceleration * (float) timePassed()) / 2000F;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }

    public boolean computeScrollOffset() {
        if (finished)
            return false;
        // Time elapsed since the last start; once it reaches the duration, the position snaps to
        // the target and finished is set.
        int i = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (i < duration) {
            switch (mode) {
                case 0:
                    float f = (float) i * durationReciprocal;
                    if (interpolator == null) {
                        f = viscousFluid(f);
                    } else {
                        f = interpolator.getInterpolation(f);
                    }
                    currX = startX + Math.round(f * deltaX);
                    currY = startY + Math.round(f * deltaY);
                    break;
                case 1:
                    // Linear interpolation in the spline table: at 25.7% of the duration, k is 25
                    // and the result takes 70% of the step from entry 25 to entry 26. Because
                    // elapsed time is below the duration here, k is at most 99 and j at most 100.
                    float f2 = (float) i / (float) duration;
                    int k = (int) (100F * f2);
                    float f1 = k / 100F;
                    int j = k + 1;
                    float f3 = j / 100F;
                    float f5 = SPLINE_POSITIONS[k];
                    f5 = f5 + ((f2 - f1) / (f3 - f1)) * (SPLINE_POSITIONS[j] - f5);
                    currX = startX + Math.round(f5 * (float) (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);
                    currY = startY + Math.round(f5 * (float) (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);
                    // A fling cut short by clamping at a bound ends as soon as both axes reach
                    // their targets.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }
                    break;
            }

        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        // Returns true even on the frame that finishes; it returns false only when the scroller
        // was already finished on entry.
        return true;
    }

    public void startScroll(int x, int y, int dx, int dy, int newduration) {
        mode = 0;
        finished = false;
        duration = newduration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startX = x;
        startY = y;
        finalX = x + dx;
        finalY = y + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / (float) duration;
    }

    public void fling(int x, int y, int velocityX, int velocityY, int minX2, int maxX2, int minY2,
                      int maxY2) {
        // With flywheel on and a fling still running, the previous velocity, split along the old
        // start-to-target direction, is added if both of its components share signs with the new
        // ones. A zero-length previous fling gives NaN components, whose signs never compare
        // equal, so nothing is added then.
        if (flywheel && !finished) {
            float f = getCurrVelocity();
            float f1 = finalX - startX;
            float f2 = finalY - startY;
            float f3 = MathUtils.sqrt(f1 * f1 + f2 * f2);
            float f4 = (f1 / f3) * f;
            float f5 = (f2 / f3) * f;
            if (Math.signum(velocityX) == Math.signum(f4)
                    && Math.signum(velocityY) == Math.signum(f5)) {
                velocityX = (int) ((float) velocityX + f4);
                velocityY = (int) ((float) velocityY + f5);
            }
        }
        mode = 1;
        finished = false;
        float f6 = MathUtils.sqrt(velocityX * velocityX + velocityY * velocityY);
        distance = f6;
        // Example: speed 2000 gives 2000 × 0.4 / 800 = 1 and a log of 0, so the duration is 1000
        // ms and the distance i is 800 px. Speed 0 takes the log of 0, so duration and distance
        // are both 0 and the next computeScrollOffset snaps straight to the start point.
        double viscousFluid = Math.log((f6 * INFLEXION) / VELOCITY_BASE);
        duration = (int) (1000D * Math.exp(viscousFluid / (DECELERATION_EXPONENT - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startX = x;
        startY = y;
        // Unit direction of the velocity; with zero speed it is 1 on both axes, but the distance
        // is then 0.
        float f7 = f6 != 0.0f ? (float) velocityX / f6 : 1.0f;
        float f8 = f6 != 0.0f ? (float) velocityY / f6 : 1.0f;
        int i = (int) (VELOCITY_BASE * Math.exp(
                DECELERATION_EXPONENT / (DECELERATION_EXPONENT - 1.0) * viscousFluid));
        minX = minX2;
        maxX = maxX2;
        minY = minY2;
        maxY = maxY2;
        // Targets are clamped to the bounds, so the distance travelled can be shorter than i.
        finalX = x + Math.round(f7 * (float) i);
        finalX = Math.min(finalX, maxX);
        finalX = Math.max(finalX, minX);
        finalY = y + Math.round(f8 * (float) i);
        finalY = Math.min(finalY, maxY);
        finalY = Math.max(finalY, minY);
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
