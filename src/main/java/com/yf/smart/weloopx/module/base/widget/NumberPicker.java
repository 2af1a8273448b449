/*
 * Draws a three-row wheel over an integer range: while the wheel rests the middle row is an
 * editable EditText, and onDraw paints the neighbouring rows from value and scrollOffset. Drags
 * feed scrollBy, which moves scrollOffset and steps value each time a row crosses the middle. On
 * release, a fling or a snap runs on one of two FlingScrollers, advanced one frame at a time by
 * animationStep until onScrollStopped shows the input again. Taps and long presses on the top or
 * bottom row step by one through the same animation, and only these user paths and typed input
 * notify the listener.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

import java.util.Locale;

/**
 * 数字滚轮选择器：中间一行是可输入的数字，上下各露出相邻的值；拖动、惯性滑动、点击上下两行或长按都能改变数值。
 * 数值较多时首尾相接（循环滚动）。
 */
public class NumberPicker extends LinearLayout {

    /**
     * 数值变化的回调；setValue不回调，只有用户操作引起的变化才回调
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * 把数值格式化为显示的文字
     */
    public interface Formatter {
        String format(int value);
    }

    /**
     * Visible rows; itemHeight is the view's height divided by this.
     */
    private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;
    /**
     * Milliseconds between repeated steps while the top or bottom row is held.
     */
    private static final long DEFAULT_LONG_PRESS_UPDATE_INTERVAL = 300;
    private static final int SNAP_SCROLL_DURATION = 300;
    private static final int CHANGE_BY_ONE_DURATION = 300;
    private static final int DEFAULT_WIDTH_DP = 64;
    private static final int DEFAULT_HEIGHT_DP = 150;

    /**
     * Locale.US keeps the digits ASCII whatever the device language; 7 gives "07" and 12 gives
     * "12".
     */
    private static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final EditText input;
    private final Paint wheelPaint;
    private final Paint dividerPaint;

    /**
     * Runs both flings and the one-row steps of changeValueByOne; adjustScroller runs only the
     * snap to the nearest row.
     */
    private final FlingScroller flingScroller;
    private final FlingScroller adjustScroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final float density;

    private int minValue;
    private int maxValue;
    private int value;
    private boolean wrapSelectorWheel;
    private Formatter formatter;
    private OnValueChangeListener onValueChangeListener;
    private long longPressUpdateInterval = DEFAULT_LONG_PRESS_UPDATE_INTERVAL;

    /**
     * Height of one row of the wheel: a third of the picker.
     */
    private int itemHeight;
    /**
     * How far the wheel is moved down from rest. Kept within half a row: each time it passes half
     * a row the value steps by one and the offset moves back by a row.
     */
    private int scrollOffset;
    /**
     * Each scroll starts at 0, so the difference between this and the scroller's current Y is the
     * distance for one frame.
     */
    private int lastScrollerY;
    /**
     * downY measures the drag against touch slop; lastY is the point the last scrollBy reached.
     */
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Set once the long-press repeater has run, so the up event neither adds a tap step nor starts
     * a drag.
     */
    private boolean longPressing;
    private boolean repeatIncrement;

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            animateScroll();
        }
    };

    /**
     * First runs after the long-press timeout from ACTION_DOWN, then reposts itself every
     * longPressUpdateInterval until a move, up, cancel or detach removes it.
     */
    private final Runnable changeRepeater = new Runnable() {
        @Override
        public void run() {
            longPressing = true;
            changeValueByOne(repeatIncrement);
            postDelayed(this, longPressUpdateInterval);
        }
    };

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // LinearLayout skips onDraw unless this is cleared, and the side rows and dividers are
        // drawn there.
        setWillNotDraw(false);

        density = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // An eighth of the system maximum, which caps a fling's speed and so its length.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;

        flingScroller = new FlingScroller(context, null, true);
        adjustScroller = new FlingScroller(context, new DecelerateInterpolator(2.5f));

        input = new EditText(context);
        input.setId(R.id.numberpicker_input);
        input.setGravity(Gravity.CENTER);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The text is always rebuilt from value, so the EditText neither saves nor restores its
        // own.
        input.setSaveEnabled(false);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitInput();
                // Returning false leaves the action unconsumed, so the default handling still
                // runs.
                return false;
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commitInput();
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setTextAlign(Paint.Align.CENTER);
        // Copies size and typeface so the painted rows match the middle row.
        wheelPaint.setTextSize(input.getTextSize());
        wheelPaint.setTypeface(input.getTypeface());

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(Math.max(1, density));

        updateInputText();
    }

    public static Formatter getTwoDigitFormatter() {
        return TWO_DIGIT_FORMATTER;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    /**
     * Null falls back to plain decimal text in formatValue.
     */
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        updateInputText();
        invalidate();
    }

    public void setOnLongPressUpdateInterval(long intervalMillis) {
        longPressUpdateInterval = intervalMillis;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Raises value into the new range without notifying; setMaxValue does the same from the top.
     * After either call the wrap mode is worked out again.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (value < minValue) {
            value = minValue;
        }
        onRangeChanged();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) {
            value = maxValue;
        }
        onRangeChanged();
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value without calling the listener. A value out of range wraps round when the
     * wheel wraps (max + 1 gives min) and is clamped otherwise.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
    }

    @Override
    public int getBaseline() {
        int baseline = input.getBaseline();
        return baseline < 0 ? baseline : input.getTop() + baseline;
    }

    /**
     * For example, 0..2 (three values) does not wrap, while 0..3 does.
     */
    private void onRangeChanged() {
        // Wraps only when there are more values than rows, so a short list never repeats itself.
        wrapSelectorWheel = maxValue - minValue >= SELECTOR_WHEEL_ITEM_COUNT;
        updateInputText();
        invalidate();
    }

    /**
     * Brings current into range, wrapped or clamped, then does nothing if it equals value, so a
     * listener never sees oldVal equal to newVal. notify is true only on user paths: scrolling,
     * steps and typed input.
     */
    private void setValueInternal(int current, boolean notify) {
        current = wrapSelectorWheel ? wrap(current) : NumberUtils.clamp(current, minValue, maxValue);
        if (current == value) {
            return;
        }
        int previous = value;
        value = current;
        updateInputText();
        invalidate();
        if (notify && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, previous, current);
        }
    }

    /**
     * Maps an out-of-range value onto the range by its distance past the end. With 1..12 (count
     * 12), 13 gives 1, 14 gives 2, 0 gives 12 and -1 gives 11.
     */
    private int wrap(int v) {
        int count = maxValue - minValue + 1;
        if (v > maxValue) {
            return minValue + (v - maxValue - 1) % count;
        } else if (v < minValue) {
            return maxValue - (minValue - v - 1) % count;
        }
        return v;
    }

    private String formatValue(int v) {
        return formatter != null ? formatter.format(v) : String.valueOf(v);
    }

    private void updateInputText() {
        input.setText(formatValue(value));
    }

    /**
     * Takes what was typed into the middle row: a shown text (e.g. "05") or a plain number. Text
     * that matches no value in range is dropped and the current value shown again.
     */
    private void commitInput() {
        // Formatted texts are tried first, ignoring case, so a shown label such as "05" or a
        // custom formatter's text can be typed back; the loop walks the whole range.
        String text = input.getText().toString().trim();
        Integer typed = null;
        for (int v = minValue; v <= maxValue && typed == null; v++) {
            if (formatValue(v).equalsIgnoreCase(text)) {
                typed = v;
            }
        }
        if (typed == null) {
            try {
                // Reached only when no label matched; a number outside the range is dropped as
                // well.
                int parsed = Integer.parseInt(text);
                if (parsed >= minValue && parsed <= maxValue) {
                    typed = parsed;
                }
            } catch (NumberFormatException ignored) {
                // not a number: keep the current value
            }
        }
        if (typed != null) {
            setValueInternal(typed, true);
        }
        // Always rewrites the box, turning "5" into "05" under the two-digit formatter or
        // restoring the value after rejected text.
        updateInputText();
    }

    // ---------------------------------------------------------------- measure and draw

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the default is 128x300px; an AT_MOST height limit of 200px yields 200, and
        // no limit yields 300.
        super.onMeasure(defaultSpec(widthMeasureSpec, (int) (DEFAULT_WIDTH_DP * density)),
                defaultSpec(heightMeasureSpec, (int) (DEFAULT_HEIGHT_DP * density)));
    }

    /**
     * EXACTLY is kept, AT_MOST becomes EXACTLY at the smaller of the limit and the default, and
     * UNSPECIFIED becomes EXACTLY at the default.
     */
    private static int defaultSpec(int spec, int defaultSize) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return spec;
            case MeasureSpec.AT_MOST:
                return MeasureSpec.makeMeasureSpec(Math.min(size, defaultSize), MeasureSpec.EXACTLY);
            default:
                return MeasureSpec.makeMeasureSpec(defaultSize, MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 300px picker has 100px rows, and a 301px one still has 100px rows.
        itemHeight = h / SELECTOR_WHEEL_ITEM_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the first size change sets a row height.
        if (itemHeight <= 0) {
            return;
        }
        int color = input.getCurrentTextColor();
        wheelPaint.setColor(color);
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = wheelPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the text's visual centre on y rather than its
        // baseline.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        // Two rows each side, so a row sliding in during a scroll is drawn too. The middle row is
        // the input view itself while the wheel rests.
        for (int i = -2; i <= 2; i++) {
            // While the wheel rests the EditText shows the middle value; once a scroll hides it,
            // the moving middle row is painted here.
            if (i == 0 && input.getVisibility() == VISIBLE) {
                continue;
            }
            // Rows above the middle show smaller values and rows below show larger ones; without
            // wrapping, rows past either end stay empty.
            int v = value + i;
            if (wrapSelectorWheel) {
                v = wrap(v);
            } else if (v < minValue || v > maxValue) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Rows fade as they move away from the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * 1.5f));
            // Opacity falls linearly up to 1.5 rows away, then stays at 30%: one row away the
            // distance is 2/3, so a full alpha of 255 becomes 136.
            wheelPaint.setAlpha((int) (Color.alpha(color) * (1f - 0.7f * distance)));
            canvas.drawText(formatValue(v), x, y + baselineShift, wheelPaint);
        }

        dividerPaint.setColor(color);
        // The two divider lines bracket the middle row at a third of the text's opacity.
        dividerPaint.setAlpha(Color.alpha(color) / 3);
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The whole picker takes the gesture; the input row is reached through a tap on it.
        return isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled pickers decline the touch; every other event is consumed.
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                removeCallbacks(changeRepeater);
                // Pending repeats and frames are dropped so a new gesture starts from a still
                // wheel.
                removeCallbacks(animationStep);
                // A touch stops a running scroll where it is.
                flingScroller.setFinished(true);
                adjustScroller.setFinished(true);
                downY = y;
                lastY = y;
                dragging = false;
                longPressing = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A press on the top row, above the middle band, schedules repeated decrements,
                // and the bottom row schedules increments; the middle row schedules nothing.
                if (y < getHeight() / 2f - itemHeight / 2f) {
                    repeatIncrement = false;
                    postDelayed(changeRepeater, ViewConfiguration.getLongPressTimeout());
                } else if (y > getHeight() / 2f + itemHeight / 2f) {
                    repeatIncrement = true;
                    postDelayed(changeRepeater, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // A drag starts only past touch slop and never while the repeater is already
                // stepping; hiding the input lets onDraw paint the middle row as it moves.
                if (!dragging && !longPressing && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    removeCallbacks(changeRepeater);
                    input.setVisibility(INVISIBLE);
                }
                if (dragging) {
                    // lastY stays at downY until dragging starts, so the first move covers the
                    // whole distance since the touch and the wheel does not jump.
                    scrollBy((int) (y - lastY));
                    lastY = y;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                removeCallbacks(changeRepeater);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (dragging) {
                    // A fast release flings; a slow one snaps to the nearest row, or shows the
                    // input at once when already on a row.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(velocity);
                    } else if (!ensureScrollWheelAdjusted()) {
                        onScrollStopped();
                    }
                } else if (!longPressing) {
                    if (y < getHeight() / 2f - itemHeight / 2f) {
                        changeValueByOne(false);
                    } else if (y > getHeight() / 2f + itemHeight / 2f) {
                        changeValueByOne(true);
                    } else {
                        onScrollStopped();
                        input.requestFocus();
                    }
                } else if (flingScroller.isFinished()) {
                    ensureScrollWheelAdjusted();
                }
                recycleVelocityTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(changeRepeater);
                recycleVelocityTracker();
                // Same settling as a slow release: snap to a row, or show the input when already
                // on one.
                if (!ensureScrollWheelAdjusted()) {
                    onScrollStopped();
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(changeRepeater);
        removeCallbacks(animationStep);
    }

    // ---------------------------------------------------------------- scrolling

    /**
     * Moves the wheel by dy pixels (down when positive, bringing smaller values to the middle)
     * and steps the value, with notification, each time a row passes the middle.
     */
    private void scrollBy(int dy) {
        // Before layout there is no row height to step by.
        if (itemHeight <= 0 || dy == 0) {
            return;
        }
        scrollOffset += dy;
        // Clamping first stops a drag past the first or last value from ever stepping.
        clampAtEnds();
        // Steps until the offset lies within half a row. With 100px rows, offset 0 plus dy 130
        // gives 130, which is over 50, so value drops by one and the offset becomes 30.
        while (scrollOffset > itemHeight / 2) {
            scrollOffset -= itemHeight;
            setValueInternal(value - 1, true);
            // Clamps again after each step, since the step may have reached an end.
            clampAtEnds();
        }
        while (scrollOffset < -itemHeight / 2) {
            scrollOffset += itemHeight;
            setValueInternal(value + 1, true);
            clampAtEnds();
        }
        invalidate();
    }

    /**
     * Without wrapping, the wheel stops at the first and last value.
     */
    private void clampAtEnds() {
        // At the first value a downward offset is pinned at 0, and at the last value an upward
        // one.
        if (wrapSelectorWheel) {
            return;
        }
        if (value <= minValue && scrollOffset > 0) {
            scrollOffset = 0;
        }
        if (value >= maxValue && scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private void fling(int velocityY) {
        lastScrollerY = 0;
        // Starts at 0 with bounds far beyond any reach, so only the velocity sets the distance.
        flingScroller.fling(0, 0, 0, velocityY, 0, 0, -1000000, 1000000);
        postOnAnimation(animationStep);
    }

    /**
     * Scrolls one row up (increment) or down. Before layout the value simply steps.
     */
    private void changeValueByOne(boolean increment) {
        // With no layout yet the value steps at once, still notifying.
        if (itemHeight <= 0) {
            setValueInternal(increment ? value + 1 : value - 1, true);
            return;
        }
        finishScroll(flingScroller);
        finishScroll(adjustScroller);
        input.setVisibility(INVISIBLE);
        lastScrollerY = 0;
        // Increment scrolls one row up: with 100px rows the offset reaches -100 and crosses -50,
        // so scrollBy steps value up and leaves the offset at 0.
        flingScroller.startScroll(0, 0, 0, increment ? -itemHeight : itemHeight, CHANGE_BY_ONE_DURATION);
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    /**
     * Jumps a running scroll to its end, so a new one starts from a settled row.
     */
    private void finishScroll(FlingScroller scroller) {
        if (!scroller.isFinished()) {
            // Applies the rest of the scroll through scrollBy, so the value steps it would have
            // made still happen and notify.
            scrollBy(scroller.getFinalY() - lastScrollerY);
            scroller.setFinished(true);
        }
    }

    /**
     * Starts the snap that centres the nearest row; false when the wheel already rests on a row.
     */
    private boolean ensureScrollWheelAdjusted() {
        // The offset never exceeds half a row, so undoing it reaches the nearest row: an offset of
        // 30 snaps back by scrolling -30.
        if (scrollOffset == 0) {
            return false;
        }
        lastScrollerY = 0;
        adjustScroller.startScroll(0, 0, 0, -scrollOffset, SNAP_SCROLL_DURATION);
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
        return true;
    }

    private void animateScroll() {
        // A running fling or step takes precedence over the snap.
        FlingScroller scroller = !flingScroller.isFinished() ? flingScroller : adjustScroller;
        if (scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        scrollBy(y - lastScrollerY);
        lastScrollerY = y;
        if (!scroller.isFinished()) {
            postOnAnimation(animationStep);
        } else if (scroller == adjustScroller || !ensureScrollWheelAdjusted()) {
            onScrollStopped();
        }
    }

    private void onScrollStopped() {
        // Resets the offset and shows the input with the final value's text, ending the painted
        // middle row.
        scrollOffset = 0;
        input.setVisibility(VISIBLE);
        updateInputText();
        invalidate();
    }
}
