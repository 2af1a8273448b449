/*
 * A FrameLayout with no time logic of its own: the constructor creates a LegacyTimePickerDelegate,
 * and every setter, the enabled state, the baseline and the saved state are forwarded to it.
 * Instance state works as a chain: on save the delegate wraps FrameLayout's state, and on restore
 * the super state is handed back first and the delegate then restores from the same object.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 时间选择器：小时和分钟两个滚轮，具体的界面和逻辑由LegacyTimePickerDelegate完成
 */
public class TimePicker extends FrameLayout {

    private final BaseTimePickerDelegate delegate;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument FrameLayout constructor exists from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);
        delegate = new LegacyTimePickerDelegate(this, context, attrs, defStyleAttr, defStyleRes);
    }

    public void setHour(int hour) {
        delegate.setHour2(hour);
    }

    public void setMinute(int minute) {
        delegate.setMinute2(minute);
    }

    /**
     * Unboxes the Integer, so null throws NullPointerException; setCurrentMinute does the same.
     */
    public void setCurrentHour(Integer currentHour) {
        setHour(currentHour);
    }

    public void setCurrentMinute(Integer currentMinute) {
        setMinute(currentMinute);
    }

    public void setIs24HourView(boolean is24HourView) {
        delegate.setIs24HourView2(is24HourView);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        delegate.setOnTimeChangedListener2(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards the flag after FrameLayout has stored it.
        delegate.setEnabledState(enabled);
    }

    @Override
    public int getBaseline() {
        return delegate.getBaseline2();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return delegate.saveState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the BaseSavedState that saveState produced; FrameLayout gets its super state
        // back before the delegate restores from the whole object.
        BaseSavedState ss = (BaseSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        delegate.restoreState(ss);
    }

    /**
     * 时间变化的回调
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    /**
     * The part of the picker that builds its views and keeps the time.
     */
    abstract static class BaseTimePickerDelegate {
        protected final TimePicker picker;
        protected final Context context;

        protected OnTimeChangedListener onTimeChangedListener;

        BaseTimePickerDelegate(TimePicker picker, Context context) {
            this.picker = picker;
            this.context = context;
        }

        public abstract void setHour2(int hour);

        public abstract int getHour2();

        public abstract void setMinute2(int minute);

        public abstract int getMinute2();

        public abstract void setIs24HourView2(boolean is24Hour);

        public abstract void setOnTimeChangedListener2(OnTimeChangedListener listener);

        public abstract void setEnabledState(boolean enabled);

        public abstract boolean isEnabled2();

        public abstract int getBaseline2();

        public abstract Parcelable saveState(Parcelable superState);

        public abstract void restoreState(Parcelable state);
    }
}
