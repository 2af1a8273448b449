/*
 * Draws an arc band cut from the top of a large circle, with a fixed triangular pointer at its
 * centre, and lets a horizontal drag or fling choose an integer value in a range. Drags and flings
 * only change scrollOffset, which is measured in degrees. On each draw, onDraw clamps
 * scrollOffset, turns it into whole steps of unitAngle and subtracts them from the anchor position
 * to get the value, then draws the ticks around that value and notifies the listener when the
 * value changes. The band's geometry is built on the first draw and then cached in paths and
 * PathMeasures, so it reflects the attributes read in the constructor. setRange sets the range and
 * the scroll bounds; until it is called, both bounds are zero.
 */
package com.yf.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.yf.ui.R;

public class LinearCircle extends View {
    public final int maxScale = 100;
    private int minValue = 16;
    private int maxValue = 300;
    /**
     * currentValue is the value under the pointer; position is the value shown when scrollOffset
     * is zero, as clamped by setRange.
     */
    private int currentValue;
    private int position;

    private OnScaleChangeListener listener;
    private float outerRadius;
    private float innerRadius;
    private float longLineHeight;
    private float shortLineHeight;
    private float longLineWidth;
    private float shortLineWidth;
    private int lineColor;
    private int arcBackgroundColor;
    private int borderPadding;
    private float pointerLength;
    private int arcWidth;
    /**
     * Moves the top of the band's outline arc down by this many pixels and is added to arcHeight.
     */
    private float ringOffset = 4;
    private int arcHeight;
    /**
     * Scroll bounds in degrees, set by setRange; drawTicks clamps scrollOffset to them.
     */
    private float minOffset, maxOffset;


    /**
     * The arc is split into tickCount - 1 equal segments; drawTicks uses only the inner tick
     * slots. Values divisible by longTickInterval get long ticks.
     */
    private int tickCount = 19;
    private float longTickInterval = 5;
    /**
     * Degrees of scrollOffset per value step.
     */
    private float unitAngle;
    private int arcAngle, sweepAngle, startAngle;

    private Paint longLinePaint;
    private Paint shortLinePaint;
    private Paint arcPaint;
    private Paint pointerPaint;
    private PaintFlagsDrawFilter drawFilter;

    private Path scalePath, outerArcPath, longTicksPath, shortTicksPath, innerArcPath, pointerPath;
    private Path longTickDrawPath, shortTickDrawPath;
    private PathMeasure arcMeasure, outerArcMeasure, longTickMeasure, shortTickMeasure, innerArcMeasure;
    private Path arcFillPath;
    private RectF outerRect, innerRect, outerArcRect, longTickRect, shortTickRect;

    private float[] innerStartPos, innerEndPos, outerStartPos, outerEndPos, tickStartPos, tickEndPos;
    private float arcLength, outerArcLength, longTickLength, shortTickLength;
    private int halfTickCount;
    private int pointerHalfWidth = 10;
    private OverScroller scroller;
    /**
     * Degrees added to scrollOffset on each frame of a fling.
     */
    private int flingDelta;
    private long lastInvalidateTime = 0;
    private boolean released = false;
    /**
     * Accumulated drag in degrees; a positive offset lowers the value.
     */
    private float scrollOffset;
    private float downX, downY;
    private int[] screenLocation = new int[2];
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;



    public LinearCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearCircle(Context context) {
        this(context, null);
    }

    /**
     * readAttributes must run before calculateAngles, which needs arcAngle, and before initPaints,
     * which needs the colours and widths.
     */
    public LinearCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickStartPos = new float[2];
        tickEndPos = new float[2];
        readAttributes(attrs);
        calculateAngles();
        initPaints();
        scroller = new OverScroller(context);
    }

    private void initPaints() {
        // Applied to the canvas on every draw so that paths and arcs are anti-aliased.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if(longLinePaint == null) {
            longLinePaint = new Paint();
            longLinePaint.setAntiAlias(true);
            longLinePaint.setStrokeWidth(longLineWidth);
            longLinePaint.setStyle(Paint.Style.STROKE);
            longLinePaint.setColor(lineColor);
        }

        if(shortLinePaint == null) {
            shortLinePaint = new Paint();
            shortLinePaint.setStyle(Paint.Style.STROKE);
            shortLinePaint.setStrokeWidth(longLineWidth);
            shortLinePaint.setColor(lineColor);
            shortLinePaint.setAntiAlias(true);
        }

        if(arcPaint == null) {
            arcPaint = new Paint();
            // FILL_AND_STROKE lets the same paint fill the band and also clear the inner segment
            // in drawArcBackground.
            arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arcPaint.setStrokeWidth(shortLineWidth);
            arcPaint.setColor(arcBackgroundColor);
            arcPaint.setAntiAlias(true);
        }

        if(pointerPaint == null) {
            pointerPaint = new Paint();
            pointerPaint.setColor(lineColor);
            pointerPaint.setStrokeWidth(shortLineWidth);
            pointerPaint.setAntiAlias(true);
        }

    }

    private void calculateAngles() {
        sweepAngle = arcAngle;
        // Canvas angles run clockwise from 3 o'clock, so 270 points straight up. With the default
        // 70, the arc runs from 235 to 305 degrees, centred on the top.
        startAngle = 270 - arcAngle / 2;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinearCircle);
        if(typedArray != null) {
            outerRadius = typedArray.getDimension(R.styleable.LinearCircle_outerRadius, 200);
            innerRadius = typedArray.getDimension(R.styleable.LinearCircle_innerRadius, 160);
            longLineHeight = typedArray.getDimension(R.styleable.LinearCircle_longLineHeight, 20);
            shortLineHeight = typedArray.getDimension(R.styleable.LinearCircle_shortLineHeight, 10);
            borderPadding = (int) typedArray.getDimension(R.styleable.LinearCircle_borderPadding, 5);
            lineColor =  typedArray.getColor(R.styleable.LinearCircle_lineColor, 0xff1d8ffe);
            arcAngle = typedArray.getInteger(R.styleable.LinearCircle_arcAngle, 70);
            arcBackgroundColor = typedArray.getColor(R.styleable.LinearCircle_arcBackgroundColor, 0x081d8ffe);
            longLineWidth = typedArray.getDimension(R.styleable.LinearCircle_longLineWidth, 3);
            shortLineWidth = typedArray.getDimension(R.styleable.LinearCircle_shortLineWidth, 2);
            typedArray.recycle();
        }

        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        // chord width and height of the visible arc, based on half of the arc angle
        arcWidth = (int) (Math.sin(arcAngle * (Math.PI / 360)) * (2 * outerRadius));
        // The height runs from the top of the outer circle down to the inner arc's end points,
        // which lie innerRadius·cos(half angle) above the circle centre. With the defaults,
        // arcWidth = sin 35°·400 ≈ 229 and arcHeight = 200 − cos 35°·160 + 4 ≈ 72.
        arcHeight = (int) (outerRadius - Math.cos(arcAngle * (Math.PI / 360)) * innerRadius + ringOffset);
        // Both operands are int, so the division truncates: 70 / 19 gives 3, not about 3.68.
        unitAngle = arcAngle / tickCount;

        // The tip reaches up to the inner ends of the long ticks, which sit borderPadding lower
        // than longLineHeight. If the radii are too close together, the result can go negative.
        pointerLength = outerRadius - innerRadius - longLineHeight - borderPadding;
    }

    /**
     * Clamps the start value into [min, max] and uses it as the anchor. The bounds allow a scroll
     * of one unitAngle per value step. For example, min 16, max 300, position 100 and unitAngle 3
     * give minOffset −600 and maxOffset 252.
     */
    public void setRange(int min, int max, int position, OnScaleChangeListener l) {
        this.minValue = min;
        this.maxValue = max;
        this.currentValue = position;
        if(position < minValue) {
           this.currentValue = min;
        }
        if(position > maxValue) {
           this.currentValue = maxValue;
        }
        this.position = currentValue;
        this.listener = l;

        // value = position − offset/unitAngle, so reaching maxOffset shows min and reaching
        // minOffset shows max.
        minOffset = -1 * (max - this.position) * unitAngle;
        maxOffset = (this.position - min) * unitAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // Drawing into an offscreen layer limits the CLEAR pass in drawArcBackground to this
        // view's own pixels, which are composited when the layer is restored.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        drawPointer(canvas);
        drawArcs(canvas);
        // These three builders must run before drawArcBackground and drawTicks, which read their
        // rects and measures. After the first frame they do nothing.
        initOuterArc();
        initLongTicks();
        initShortTicks();
        drawArcBackground(canvas);
        drawTicks(canvas);
        canvas.restoreToCount(layerId);
    }

    private void drawPointer(Canvas canvas) {
        if(pointerPath == null) {
            pointerPath = new Path();
            // The triangle is centred on x = arcWidth/2 + borderPadding, the circles' shared
            // centre line. Its base sits at y = outerRadius − innerRadius, the top of the inner
            // circle, and its tip is pointerLength above the base.
            pointerPath.moveTo(arcWidth / 2 - pointerHalfWidth + borderPadding, outerRadius - innerRadius);
            pointerPath.lineTo(arcWidth / 2 + borderPadding, outerRadius - innerRadius - pointerLength);
            pointerPath.lineTo(arcWidth / 2 + pointerHalfWidth + borderPadding, outerRadius - innerRadius);
            pointerPaint.setStyle(Paint.Style.FILL);
        }
        canvas.drawPath(pointerPath, pointerPaint);
    }

    private void drawArcs(Canvas canvas) {
        if(outerRect == null) {
            scalePath = new Path();
            // The rect is 2·outerRadius + 2·borderPadding wide, with its left edge at arcWidth/2 −
            // outerRadius, so its centre x is arcWidth/2 + borderPadding. Vertically it runs from
            // ringOffset to 2·outerRadius.
            outerRect = new RectF(-(outerRadius - arcWidth / 2), ringOffset, outerRadius * 2 - (outerRadius - arcWidth / 2) + borderPadding * 2,
                    outerRadius * 2);
            scalePath.addArc(outerRect, startAngle, sweepAngle);
            arcMeasure = new PathMeasure(scalePath, false);
            innerArcPath = new Path();
            // Centred at (arcWidth/2 + borderPadding, outerRadius), so the inner arc's top touches
            // y = outerRadius − innerRadius, the pointer's base.
            innerRect = new RectF(arcWidth / 2 - innerRadius, (outerRadius - innerRadius), arcWidth / 2 + innerRadius + borderPadding * 2,
                    (innerRadius + outerRadius));
            innerArcPath.addArc(innerRect, startAngle, sweepAngle);
            innerArcMeasure = new PathMeasure(innerArcPath, false);
            // Measured before the connector lines are appended to scalePath, so arcLength covers
            // the outer arc alone.
            arcLength = arcMeasure.getLength();

            outerStartPos = new float[2];
            innerStartPos = new float[2];
            arcMeasure.getPosTan(0, outerStartPos, null);
            float innerLength = innerArcMeasure.getLength();
            innerArcMeasure.getPosTan(0, innerStartPos, null);
            scalePath.moveTo(innerStartPos[0], innerStartPos[1]);
            scalePath.lineTo(outerStartPos[0], outerStartPos[1]);
            innerEndPos = new float[2];
            outerEndPos = new float[2];
            // outerEndPos receives the inner arc's end point and innerEndPos, below, the outer
            // arc's end point. The two connectors therefore join the inner start to the outer
            // start and the inner end to the outer end, closing both ends of the band.
            innerArcMeasure.getPosTan(innerLength, outerEndPos, null);
            scalePath.moveTo(outerEndPos[0], outerEndPos[1]);
            arcMeasure.getPosTan(arcLength * 1, innerEndPos, null);

            scalePath.lineTo(innerEndPos[0], innerEndPos[1]);
        }
        canvas.drawArc(outerRect, startAngle, sweepAngle, false, longLinePaint);
        canvas.drawArc(innerRect, startAngle, sweepAngle, false, longLinePaint);
        canvas.drawPath(scalePath, longLinePaint);
        canvas.drawPath(scalePath, longLinePaint);

        // The quadrilateral runs outer start, inner start, inner end, outer end, and is implicitly
        // closed when filled. Together with the outer segment added and the inner segment cleared
        // in drawArcBackground, it tints exactly the band between the arcs.
        if(arcFillPath == null) {
            arcFillPath = new Path();
            arcFillPath.moveTo(outerStartPos[0], outerStartPos[1]);
            arcFillPath.lineTo(innerStartPos[0], innerStartPos[1]);
            arcFillPath.lineTo(outerEndPos[0], outerEndPos[1]);
            arcFillPath.lineTo(innerEndPos[0], innerEndPos[1]);
        }
        canvas.drawPath(arcFillPath, arcPaint);

    }

    private void initOuterArc() {
        if(outerArcRect == null) {
            outerArcPath = new Path();
            // A circle of radius outerRadius centred at (arcWidth/2 + borderPadding, outerRadius +
            // borderPadding); each tick starts on this arc.
            outerArcRect = new RectF(-(outerRadius - arcWidth / 2) + borderPadding, borderPadding,
                    outerRadius * 2 - (outerRadius - arcWidth / 2) + borderPadding, (outerRadius * 2) + borderPadding);
            outerArcPath.addArc(outerArcRect, startAngle, sweepAngle);
        }
    }

    private void initLongTicks() {
        if(longTickRect == null) {
            longTicksPath = new Path();
            // Same centre as the tick-start arc, with radius outerRadius − longLineHeight and the
            // same start and sweep. An equal fraction of each arc's length therefore lands on the
            // same angle, which makes every long tick radial and longLineHeight long.
            longTickRect = new RectF(outerRadius - (outerRadius - longLineHeight) - (outerRadius - arcWidth / 2) + borderPadding,
                    outerRadius - (outerRadius - longLineHeight)  + borderPadding,
                    outerRadius + (outerRadius - longLineHeight) - (outerRadius - arcWidth / 2) + borderPadding,
                    (outerRadius + (outerRadius - longLineHeight)) + borderPadding);
            longTicksPath.addArc(longTickRect, startAngle, sweepAngle);
            longTickMeasure = new PathMeasure(longTicksPath, false);
        }
    }

    private void initShortTicks() {
        if(shortTickRect == null) {
            shortTicksPath = new Path();
            shortTickRect = new RectF(outerRadius - (outerRadius - shortLineHeight) - (outerRadius - arcWidth / 2) + borderPadding,
                    outerRadius - (outerRadius - shortLineHeight)  + borderPadding,
                    outerRadius + (outerRadius - shortLineHeight) - (outerRadius - arcWidth / 2) + borderPadding,
                    (outerRadius + (outerRadius - shortLineHeight)) + borderPadding
                    );
            // Like the long-tick arc, but with radius outerRadius − shortLineHeight.
            shortTicksPath.addArc(shortTickRect, startAngle, sweepAngle);
            shortTickMeasure = new PathMeasure(shortTicksPath, false);
        }
    }

    private void drawArcBackground(Canvas canvas) {
        // With useCenter false, this fills the segment between the outer arc and its chord, above
        // the quadrilateral drawn by drawArcs.
        canvas.drawArc(outerRect, startAngle, sweepAngle, false, arcPaint);

        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The cleared inner segment is shifted down by one stroke width, so it stays clear of the
        // inner arc's outline drawn in drawArcs.
        innerRect.top += longLineWidth;
        innerRect.bottom += longLineWidth;
        canvas.drawArc(innerRect, startAngle, sweepAngle, false, arcPaint);
        innerRect.top -= longLineWidth;
        innerRect.bottom -= longLineWidth;
        // arcPaint is shared with the band fill on the next frame, so the xfermode has to be
        // removed here.
        arcPaint.setXfermode(null);
    }

    private void drawTicks(Canvas canvas) {
        // Drags and flings can carry scrollOffset past the bounds; it is pulled back here before
        // the value is derived.
        if(scrollOffset < minOffset) {
            scrollOffset = minOffset;
        }
        if(scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
        }
        // The cast truncates toward zero. With unitAngle 3, an offset of 7.5 gives 2 and a value
        // of position − 2, while −7.5 gives −2 and a value of position + 2.
        int currentPosition = (int) ((scrollOffset / unitAngle));
        // The listener fires only when the whole-step value actually changes, not on every frame.
        if(currentValue != this.position - currentPosition) {
            currentValue = this.position - currentPosition;
            notifyListener();
        }

        if(longTickDrawPath != null) {
            longTickDrawPath.reset();
        } else {
            longTickDrawPath = new Path();
        }

        if(shortTickDrawPath != null) {
            shortTickDrawPath.reset();
        } else {
            shortTickDrawPath = new Path();
        }

        // The lengths are read once, after initOuterArc, initLongTicks and initShortTicks have
        // built their paths.
        if(outerArcMeasure == null) {
            outerArcMeasure = new PathMeasure(outerArcPath, false);
            outerArcLength = outerArcMeasure.getLength();
            longTickLength = longTickMeasure.getLength();
            shortTickLength = shortTickMeasure.getLength();
            halfTickCount = tickCount / 2;
        }

        // With tickCount 19, halfTickCount is 9 and i runs from −8 to 8, giving 17 slots, with
        // slot 0 at the arc's midpoint under the pointer. Slot positions are fixed, so scrolling
        // changes which value sits in each slot and the ticks step rather than slide.
        for(int i = -halfTickCount + 1; i <= halfTickCount - 1; i++) {
            float value = currentValue + i;
            // Slots whose value falls outside the range are left empty, so the ends of the range
            // show gaps on the arc.
            if(value < minValue || value > maxValue) {
                continue;
            }
            // The fraction along the arc is (halfTickCount + i)/(tickCount − 1): i = 0 gives 9/18,
            // the midpoint, and i = −8 gives 1/18.
            float scale = (outerArcLength * (halfTickCount + i)) / ((tickCount - 1) * 1.f);
            outerArcMeasure.getPosTan(scale, tickStartPos, null);
            // Every value divisible by 5 gets a long tick. Both branches draw with shortLinePaint
            // and switch its stroke width first.
            if(value % longTickInterval == 0) {
                shortLinePaint.setStrokeWidth(longLineWidth);
                float scale2 = (longTickLength * (halfTickCount + i)) / ((tickCount - 1) * 1.f);
                longTickMeasure.getPosTan(scale2, tickEndPos, null);
                longTickDrawPath.moveTo(tickStartPos[0], tickStartPos[1]);
                longTickDrawPath.lineTo(tickEndPos[0], tickEndPos[1]);
                canvas.drawPath(longTickDrawPath, shortLinePaint);
            }
            else {
                shortLinePaint.setStrokeWidth(shortLineWidth);
                float scale2 = (shortTickLength * (halfTickCount + i)) / ((tickCount - 1) * 1.f);
                shortTickMeasure.getPosTan(scale2, tickEndPos, null);
                shortTickDrawPath.moveTo(tickStartPos[0], tickStartPos[1]);
                shortTickDrawPath.lineTo(tickEndPos[0], tickEndPos[1]);

                canvas.drawPath(shortTickDrawPath, shortLinePaint);
            }
        }

    }

    /**
     * Called from drawTicks, so listeners run on the UI thread during a draw.
     */
    private void notifyListener() {
        if(listener != null) {
            listener.onValueChanged(currentValue);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // With the defaults, the wrapped width is 229 + 2·5 = 239 pixels.
                width = Math.min(arcWidth + borderPadding * 2, widthSize);
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                width = arcWidth + borderPadding * 2;
                break;
        }

        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // With the defaults, arcHeight is 72 pixels.
                height = Math.min(arcHeight, heightSize);
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                height = arcHeight;
                break;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops scrolling parents from taking over the gesture, on every event this view receives.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_code = event.getAction();
        if(screenLocation[0] == 0 && screenLocation[1] == 0) {
            getLocationOnScreen(screenLocation);
            screenLocation[0] += (arcWidth / 2 - outerRadius);
            screenLocation[1] += (outerRadius + borderPadding);
        }

        // On the first event only, this also seeds downX so the first delta starts from that
        // touch.
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            downX = event.getRawX();
            downY = event.getRawY();
        }

        velocityTracker.addMovement(event);
        switch (event_code) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                released = true;
                startFling(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                released = false;
                // Converts the horizontal pixels moved since the last event into degrees, as if
                // the view's width spanned the whole arc. For example, 12 px on a 239 px view with
                // a 70° arc gives about 3.5°, a little more than one 3° step.
                float moveOffset = (event.getRawX() - downX) / getWidth() * arcAngle;
                // At a bound, a move further outward is ignored. downX is still updated below, so
                // no distance is saved up.
                if( (scrollOffset <= minOffset && moveOffset < 0)
                        || (scrollOffset >= maxOffset && moveOffset > 0)) {
                    break;
                }
                scrollOffset = scrollOffset + moveOffset;
                long time = System.currentTimeMillis();
                // small moves redraw at most every 100 ms
                if(moveOffset >= 1 || lastInvalidateTime == 0 || time - lastInvalidateTime > 100) {
                    lastInvalidateTime = time;
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Skipped on UP and CANCEL, which return early; each move is measured from the previous
        // event.
        downX = event.getRawX();
        downY = event.getRawY();
        return true;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // The scroller only sets how long the fling lasts. Each frame adds the fixed flingDelta
        // and ignores the scroller's own position.
        if(scroller.computeScrollOffset()) {
            float velocity = flingDelta;
            // Once a bound is reached, no further invalidate is posted, so the fling's frames stop
            // there.
            if(scrollOffset <= minOffset && velocity < 0) {
                scrollOffset = minOffset;
            } else if(scrollOffset >= maxOffset && velocity > 0) {
                scrollOffset = maxOffset;
            } else {
                scrollOffset += velocity;
                if(!scroller.isFinished()) {
                    postInvalidate();
                }
            }
        }
    }

    private void startFling(MotionEvent event) {
        // Velocity is in pixels per second and capped at 3000, so only releases faster than 2000
        // px/s fling at all.
        velocityTracker.computeCurrentVelocity(1000, 3000);
        float xVelocity =  velocityTracker.getXVelocity();
        if(Math.abs(xVelocity) > 2000) {
            if(xVelocity > 0) {
                 // With a minimum fling velocity of 150, a release at 2800 px/s gives (int)(18.67)
                 // = 18, and 18 / 4 = 4 degrees per frame; a negative velocity gives a negative
                 // step.
                 flingDelta = (int) (xVelocity / minFlingVelocity) / 4;
            } else {
                flingDelta = (int) (xVelocity / minFlingVelocity) / 4;
            }
            // The x range is unbounded, so the fling runs its full natural duration.
            scroller.fling(0, 0, (int)xVelocity, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            postInvalidate();
        }
    }



    public interface OnScaleChangeListener {
        void onValueChanged(int currentValue);
    }


}
