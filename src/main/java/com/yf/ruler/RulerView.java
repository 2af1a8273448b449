/*
 * Draws a vertical ruler, with ticks growing from the left edge and a triangular pointer at the
 * middle of the right edge; a vertical drag or fling changes the value at the centre line. Touch
 * and fling only move scrollOffset, in pixels. On each draw, onDraw clamps it, converts it to
 * whole ticks of baseUnit added to anchorValue, draws the ticks around the centre and reports
 * currentValue to the listener every frame. setRange supplies the range, unit and subdivision
 * count, and from them derives the tick spacing and scroll bounds. Before setRange is called both
 * bounds are zero, so scrolling stays pinned at zero.
 */
package com.yf.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.yf.ui.R;

public class RulerView extends View {

    private int measuredWidth;
    private int measuredHeight;
    /**
     * Pixel gap between sub-ticks, widthPerUnit / subUnitCount, set by updateScrollBounds.
     */
    private float pixelsPerTick;
    /**
     * Value of one sub-tick, unit / subCount, or 0 when there are no subdivisions.
     */
    private float baseUnit;
    private float unitValue;
    /**
     * Pixel height of one full unit; it is used directly as the tick gap when subUnitCount is 0.
     */
    private float widthPerUnit;
    private int subUnitCount;
    private int minValue;
    private int maxValue;
    private float maxOffset;
    private float minOffset;
    private float longLineHeight;
    private float shortLineHeight;
    private float textAreaWidth;
    private float textSize;
    private float borderSize;
    private float middleMargin;
    private float padding;
    private Paint linePaint;
    private Paint tickPaint;
    private Paint textPaint;

    private PaintFlagsDrawFilter drawFilter;

    private int lineColor;
    private int textColor;

    private float density;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    /**
     * Pixels dragged from the anchor; a positive offset raises the value.
     */
    private float scrollOffset;
    /**
     * The value shown at scrollOffset zero.
     */
    private int anchorValue;
    private int currentValue;
    private boolean released = false;

    private float lastTouchY;
    private OverScroller scroller;

    private OnRulerChangeListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new OverScroller(context);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        density = getResources().getDisplayMetrics().density;
        // Defaults are given in dp and scaled by density; the attributes below override them.
        longLineHeight = 38 * density;
        shortLineHeight = 19 * density;
        padding = 8 * density;
        textAreaWidth = 18 * density;

        borderSize = 38 * density;

        textSize = 17 * density;
        borderSize = 2 * density;

        widthPerUnit = 50 * density;

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RulerView);
        if(typedArray != null) {
            longLineHeight = typedArray.getDimension(R.styleable.RulerView_ruler_longline_height, longLineHeight);
            shortLineHeight = typedArray.getDimension(R.styleable.RulerView_ruler_shortline_height, shortLineHeight);
            borderSize = typedArray.getDimension(R.styleable.RulerView_ruler_border_size, borderSize);
            textSize = typedArray.getDimension(R.styleable.RulerView_ruler_text_size, textSize);
            textColor = typedArray.getColor(R.styleable.RulerView_ruler_text_color, Color.WHITE);
            widthPerUnit = typedArray.getDimension(R.styleable.RulerView_ruler_width_per_unit, widthPerUnit);
            lineColor = typedArray.getColor(R.styleable.RulerView_ruler_line_color, Color.WHITE);
            // Unlike the other defaults, this one is 10 raw pixels and is not scaled by density.
            middleMargin = typedArray.getDimension(R.styleable.RulerView_ruler_middle_margin, 10);
            typedArray.recycle();
        }

        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        // Runs after the attributes are read, so the paints pick up the configured colours and
        // text size.
        initPaints();
    }

    public void setRange(int min, int max, int currentValue, float unit, int subCount, OnRulerChangeListener l) {
        this.minValue = min;
        this.maxValue = max;
        this.currentValue = currentValue;
        if(currentValue < min) {
            this.currentValue = min;
        }
        if(currentValue > maxValue) {
            this.currentValue = maxValue;
        }
        this.anchorValue = this.currentValue;
        this.unitValue = unit;
        // For example, unit 10 with subCount 5 gives baseUnit 2, so each sub-tick is worth 2.
        this.baseUnit = subCount == 0 ? 0f : unit / subCount;
        this.subUnitCount = subCount;
        this.listener = l;
        // A new range always starts back at the anchor.
        this.scrollOffset = 0;
        updateScrollBounds();
    }

    private void initPaints() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2 * density);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        tickPaint = new Paint();
        tickPaint.setColor(lineColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        @SuppressWarnings("SuspiciousNameCombination")
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int widthMeasureSpec) {
        int mWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                mWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // The wrapped width is room for a long tick, the text area, the middle margin and
                // the horizontal padding.
                mWidth = (int) (longLineHeight + getPaddingLeft() + getPaddingRight()
                        + textAreaWidth + middleMargin);
                mWidth = Math.min(mWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                mWidth = (int) (longLineHeight + getPaddingLeft() + getPaddingRight() +
                        textAreaWidth + middleMargin);
                break;
        }
        measuredWidth = mWidth;
        return mWidth;
    }

    private int measureHeight(int heightMeasureSpec) {
        int mHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The natural height is two long-line heights plus padding, 8 + 76 = 84 dp with the
        // defaults.
        int viewHeight = (int)(padding + longLineHeight * 2);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                mHeight = Math.min(viewHeight, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                // An exact height smaller than viewHeight is enlarged to viewHeight.
                mHeight = Math.max(viewHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                mHeight = viewHeight;
                break;
        }
        measuredHeight = mHeight;
        return mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        drawBorder(canvas);
        drawPointer(canvas);
        drawTicks(canvas);
    }


    private void drawBorder(Canvas canvas) {
        tickPaint.setStrokeWidth(borderSize);
        // Strokes are centred on the view's edges, so about half of each lies outside the bounds.
        canvas.drawLine(0, 0, getWidth(), 0, tickPaint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), tickPaint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), tickPaint);
        canvas.drawLine(0, 0, 0, getHeight(), tickPaint);
    }

    private void drawPointer(Canvas canvas) {
        linePaint.setColor(lineColor);
        Path path = new Path();
        // A triangle with its base on the right edge, textAreaWidth tall and textAreaWidth/2 deep,
        // pointing left at the vertical centre.
        path.moveTo(measuredWidth, measuredHeight / 2 - textAreaWidth / 2);
        path.lineTo(measuredWidth - textAreaWidth / 2, measuredHeight / 2);
        path.lineTo(measuredWidth, measuredHeight / 2 + textAreaWidth / 2);
        // A translucent fill comes first, then an opaque outline. The alpha is restored so the
        // next draw with this paint starts opaque.
        linePaint.setAlpha(50);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, linePaint);
        linePaint.setAlpha(255);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, linePaint);
    }

    private void drawTicks(Canvas canvas) {
        if(scrollOffset < minOffset){
            scrollOffset = minOffset;
        }
        if(scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
        }

        // Counts how many ticks fit in half the height. For example, 84 dp tall with a 10 dp gap
        // gives 42/10 → 4.
        int drawTickNums = (int)(((measuredHeight / 2) / getBaseUnitWidth()));
        // Truncates to whole ticks before scaling by the tick's value. With a 10 dp gap and
        // baseUnit 2, an offset of 35 dp gives 3 ticks, so the value is anchor + 6.
        int offsetUnit = (int) ((int) (scrollOffset / getBaseUnitWidth()) * getBaseUnit());
        currentValue = anchorValue + offsetUnit;

        // One extra slot on each side covers the truncation above; the y test below drops slots
        // that fall outside the view.
        for(int i =-drawTickNums - 1; i <= drawTickNums + 1; i++) {
            float value = (currentValue - getBaseUnit() * i);
            if(value < minValue || value > maxValue) {
                continue;
            }

            // Slots sit at fixed positions around the centre, so dragging changes the value in
            // each slot rather than moving the lines. Higher values sit above the centre.
            float y = measuredHeight / 2 + i * getBaseUnitWidth();
            if(y > 0 && y < measuredHeight) {
                if(subUnitCount != 0) {
                    // With subdivisions, only values that are multiples of unitValue get a long
                    // tick; float % is used, so fractional baseUnits rarely land exactly on a
                    // multiple.
                    if(value % unitValue == 0) {
                        drawLongTick(canvas, i, value);
                    } else {
                        drawShortTick(canvas, i);
                    }
                }
                else {
                    drawLongTick(canvas, i, value);
                }
            }
        }
        // Fires on every draw, even when the value is unchanged.
        notifyListener();
    }

    private void notifyListener() {
        if(listener != null) {
            listener.onValueChanged(currentValue);
        }
    }


    /**
     * The second argument is the slot index i, not the ruler value.
     */
    private void drawShortTick(Canvas canvas, int value) {
        tickPaint.setStrokeWidth(1 * density);
        canvas.drawLine(0, measuredHeight / 2 + value * getBaseUnitWidth(),
                shortLineHeight, measuredHeight / 2 + value * getBaseUnitWidth(), tickPaint);
    }

    private void drawLongTick(Canvas canvas, int count, float value){
        tickPaint.setStrokeWidth(2 * density);
        canvas.drawLine(0, measuredHeight / 2 + count * getBaseUnitWidth(), longLineHeight,
                measuredHeight / 2 + count * getBaseUnitWidth(), tickPaint);
    }

    private float getBaseUnitWidth() {
        // The pixel gap between adjacent ticks: the sub-tick gap when subdivided, otherwise the
        // full-unit height.
        return subUnitCount != 0 ? pixelsPerTick  : widthPerUnit;
    }

    private float getBaseUnit() {
        return subUnitCount != 0 ? baseUnit : unitValue;
    }

    private void updateScrollBounds() {
        anchorValue = currentValue;
        // A unit of 0 becomes 10; baseUnit keeps the value computed from the original unit.
        unitValue = unitValue == 0 ? 10 : unitValue;
        if(subUnitCount != 0) {
            pixelsPerTick = widthPerUnit / subUnitCount;
        }
        // The bounds convert the distance from the anchor into pixels. With range 0–200, anchor
        // 50, baseUnit 2 and a 10 dp gap, they are 750 dp and −250 dp.
        maxOffset = (maxValue - anchorValue) * getBaseUnitWidth() / getBaseUnit();
        minOffset = -1 * (anchorValue - minValue) * getBaseUnitWidth() / getBaseUnit();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_code = event.getAction();
        float touchY = event.getY();
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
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
                // One pixel of finger travel moves scrollOffset by one pixel; dragging down raises
                // the value.
                float moveY = touchY - lastTouchY;
                if( (scrollOffset <= minOffset && moveY < 0)
                        || (scrollOffset >= maxOffset && moveY > 0)) {
                       break;
                }  else {
                    scrollOffset = scrollOffset + moveY;
                    postInvalidate();
                }
                break;
            default:
                break;
        }
        // Also set on DOWN, so the first MOVE is measured from the touch-down point; UP and CANCEL
        // return before reaching this line.
        lastTouchY = touchY;
        return true;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if(scroller.computeScrollOffset()) {
            // Each frame adds 0.2 of the scroller's remaining distance, so steps shrink as the
            // fling ends. For example, 500 px still to go adds 100 px.
            float velocity = (scroller.getFinalY() - scroller.getCurrY()) * getFlingFactor();
            if(scrollOffset <= minOffset && velocity < 0) {
                scrollOffset = minOffset;
            } else if(scrollOffset >= maxOffset && velocity > 0) {
                scrollOffset = maxOffset;
            } else {
                scrollOffset += velocity;
                if(!scroller.isFinished()) {
                    lastTouchY = scroller.getFinalY();
                    postInvalidate();
                }
            }

        }
    }

    private void startFling(MotionEvent event) {
        velocityTracker.computeCurrentVelocity(1000, 3000);
        float yVelocity =  velocityTracker.getYVelocity();
        // Flings only when the release is faster than the system's minimum fling velocity; the
        // tracker caps the speed at 3000 px/s.
        if(Math.abs(yVelocity) > minFlingVelocity) {
            // Only the y axis is used, starting at 0 with unbounded limits; computeScroll reads
            // just the remaining distance.
            scroller.fling(0, 0, 0, (int)yVelocity,
                    0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
    }

    private float getFlingFactor() {
        return 0.2f;
    }

    public interface OnRulerChangeListener {
        void onValueChanged(int value);
    }
}
