/*
 * Turns the inherited integer wheel into a day picker: each index counts days after startDate, the
 * formatter renders that day as a dated label, and a bridge hands listeners the matching date
 * string. The index range comes from the inherited setMinValue and setMaxValue. startDate is taken
 * at construction and again in reset, and setDate turns a calendar day back into an index.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yf.lib.time.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期滚轮：第0项是今天，第n项是n天后；显示为"MM-dd 星期"的标签，回调的值是"yyyy-MM-dd"
 */
public class LabelPicker extends NumberPicker {

    /**
     * 选中的日期变化的回调，newVal为"yyyy-MM-dd"
     */
    public interface OnValueChangedListener {
        void onValueChange(LabelPicker picker, String newVal);
    }

    /**
     * Month, day and short weekday name, formatted in the default locale, so the weekday text
     * follows the device language.
     */
    private static final String LABEL_PATTERN = "MM-dd EEE";

    /**
     * The date of index 0, as "yyyy-MM-dd".
     */
    private String startDate;
    private OnValueChangedListener onValueChangedListener;

    private final Formatter labelFormatter = new Formatter() {
        @Override
        public String format(int value) {
            Calendar calendar = TimeUtil.parseCalendarSafe(TimeUtil.datePattern, getDate(value));
            return new SimpleDateFormat(LABEL_PATTERN, Locale.getDefault()).format(calendar.getTime());
        }
    };

    public LabelPicker(Context context) {
        this(context, null);
    }

    public LabelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        startDate = TimeUtil.formatNow(TimeUtil.datePattern);
        setFormatter(labelFormatter);
        // Turns the inherited int callback into a date string; since setValue never notifies, only
        // user-driven changes arrive here.
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChange(LabelPicker.this, getDate(newVal));
                }
            }
        });
    }

    /**
     * Overloads the inherited method of the same name, which takes NumberPicker's own listener
     * type, so the bridge set in the constructor stays in place and forwards to the listener
     * stored here.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        onValueChangedListener = listener;
    }

    /**
     * Starts the list again from today and selects today.
     */
    public void reset() {
        startDate = TimeUtil.formatNow(TimeUtil.datePattern);
        // When the value already equals the minimum, setValue returns without refreshing the text,
        // which is why the formatter is set again below.
        setValue(getMinValue());
        // The labels now count from the new start date.
        setFormatter(labelFormatter);
    }

    /**
     * Selects the given day ("2024", "3", "7" or "03", "07"); a day outside the list is clamped
     * to its ends.
     */
    public void setDate(String year, String month, String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() zeroes the time fields so only the day counts; the month is 1-based, so "3"
        // becomes Calendar's March (2). Non-numeric text throws NumberFormatException.
        calendar.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()));
        String date = TimeUtil.formatCalendar(calendar, TimeUtil.datePattern);
        int index = TimeUtil.daysBetweenStrings(startDate, date);
        // Clamps rather than wraps, even on a wrapping wheel: with a 0..30 range, a date 40 days
        // after startDate selects 30 and yesterday (-1) selects 0.
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), index)));
    }

    private String getDate(int index) {
        return TimeUtil.addDays(startDate, index);
    }
}
