/*
 * Drives a TimePicker with two number pickers, one for the hour and one for the minute, and keeps
 * a separate AM/PM flag in 12-hour mode. getHour2 and setHour2 convert between a 0–23 hour and
 * what the hour picker shows, using is24Hour and isAm. The minute picker's listener carries a
 * wrap-around into the hour, and both listeners report through notifyTimeChanged. Switching
 * between 12- and 24-hour mode first reads the hour, then rebuilds the hour range and sets the
 * hour back. State is saved and restored as a plain hour and minute.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

import java.util.Calendar;
import java.util.Locale;

class LegacyTimePickerDelegate extends TimePicker.BaseTimePickerDelegate {

    // state
    private boolean enabled = true;

    // ui components
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final EditText hourInput;
    private final EditText minuteInput;
    private final TextView divider;

    /**
     * Used only to read the current hour and minute when the picker starts.
     */
    private Calendar calendar;
    /**
     * Starts false, so the constructor builds the 12-hour range (1..12) before the initial time is
     * set.
     */
    private boolean is24Hour;

    /**
     * Hour letter taken from the format pattern; it decides whether the picker counts 0..23,
     * 1..24, 0..11 or 1..12.
     */
    private char hourFormat;
    private boolean isTwoDigit;
    /**
     * True when the hour picker's value is an AM hour; it is meaningless in 24-hour mode.
     */
    private boolean isAm;


    public LegacyTimePickerDelegate(TimePicker timePicker, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(timePicker, context);

        LayoutInflater.from(this.context).inflate(R.layout.time_picker_legacy, picker, true);

        calendar = Calendar.getInstance(Locale.CHINA);

        // hour
        hourPicker = (NumberPicker) timePicker.findViewById(R.id.hour);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Scrolling across 11 and 12 crosses noon or midnight, so the AM/PM flag flips;
                // for example, 11 AM moving to 12 becomes 12 PM.
                if (!is24Hour()) {
                    if ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11)) {
                        isAm = !isAm;
                    }
                }
                notifyTimeChanged();
            }
        });

        hourInput = (EditText) hourPicker.findViewById(R.id.numberpicker_input);
        hourInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        divider = (TextView) picker.findViewById(R.id.divider);
        if (divider != null) {
            setDividerText();
        }

        // minute
        minutePicker = (NumberPicker) picker.findViewById(R.id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setOnLongPressUpdateInterval(100);
        minutePicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int minValue = minutePicker.getMinValue();
                int maxValue = minutePicker.getMaxValue();

                // A minute wrap moves the hour: going from 59 to 0 adds one hour and going from 0
                // to 59 subtracts one; in 12-hour mode reaching 12 or 11 this way also flips
                // AM/PM.
                if (oldVal == maxValue && newVal == minValue) {
                    int newHour = hourPicker.getValue() + 1;
                    if (!is24Hour() && newHour == 12) {
                        isAm = !isAm;
                    }
                    hourPicker.setValue(newHour);
                } else if (oldVal == minValue && newVal == maxValue) {
                    int newHour = hourPicker.getValue() - 1;
                    if (!is24Hour() && newHour == 11) {
                        isAm = !isAm;
                    }
                    hourPicker.setValue(newHour);
                }

                notifyTimeChanged();
            }
        });

        minuteInput = (EditText) minutePicker.findViewById(R.id.numberpicker_input);
        minuteInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // update
        updateHourFormat();
        updateHourRange();
        updateMinuteImeOptions();

        // time
        setHour2(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute2(calendar.get(Calendar.MINUTE));

        if (!isEnabled2()) {
            setEnabledState(false);
        }
    }

    // 设置小时
    @Override
    public void setHour2(@IntRange(from = 0, to = 23) int currentHour) {
        setHourInternal(currentHour, true);
    }

    private void setHourInternal(int hour, boolean isNotify) {
        // Skips both the picker update and the notification when the hour is unchanged, so
        // listeners are not called for a no-op.
        if (hour == getHour2()) {
            return;
        }

        // Maps a 0–23 hour to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM and 15 becomes 3 PM.
        if (!is24Hour()) {
            if (hour >= 12) {
                isAm = false;

                if (hour > 12) {
                    hour -= 12;
                }
            } else {
                isAm = true;

                if (hour == 0) {
                    hour = 12;
                }
            }
        }

        hourPicker.setValue(hour);

        if (isNotify) {
            notifyTimeChanged();
        }
    }

    @Override
    public int getHour2() {
        // Undoes the 12-hour mapping: 12 AM gives 12 % 12 = 0, 12 PM gives 0 + 12 = 12, and 3 PM
        // gives 3 + 12 = 15.
        int currentHour = hourPicker.getValue();
        if (is24Hour()) {
            return currentHour;
        } else if (isAm) {
            return currentHour % 12;
        } else {
            return (currentHour % 12) + 12;
        }
    }

    @Override
    public void setMinute2(@IntRange(from = 0, to = 59) int currentMinute) {
        // Setting the same minute again neither moves the picker nor notifies.
        if (currentMinute == getMinute2()) {
            return;
        }
        minutePicker.setValue(currentMinute);
        notifyTimeChanged();
    }

    @Override
    public int getMinute2() {
        return minutePicker.getValue();
    }

    public boolean is24Hour() {
        return is24Hour;
    }

    @Override
    public void setIs24HourView2(boolean is24Hour) {
        if (this.is24Hour == is24Hour) {
            return;
        }

        // The hour must be read before the mode flag changes, because getHour2 interprets the
        // picker value according to is24Hour.
        int currentHour = getHour2();

        this.is24Hour = is24Hour;
        updateHourFormat();
        updateHourRange();

        // set value after spinner range is updated
        setHourInternal(currentHour, false);

        updateMinuteImeOptions();
    }

    private void updateHourFormat() {
        // The pattern is fixed, so the loop always finds 'H' followed by 'm', leaving hourFormat
        // 'H' and isTwoDigit false.
        String pattern = "Hm";
        int len = pattern.length();

        isTwoDigit = false;

        for (int i = 0; i < len; i++) {
            char c = pattern.charAt(i);
            if (c == 'H' || c == 'h' || c == 'K' || c == 'k') {
                hourFormat = c;
                // A doubled letter, such as "HH", asks for zero-padded hours.
                if (i + 1 < len && c == pattern.charAt(i + 1)) {
                    isTwoDigit = true;
                }
                break;
            }
        }
    }

    private void setDividerText() {
        divider.setText(":");
    }

    @Override
    public void setOnTimeChangedListener2(TimePicker.OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
    }

    @Override
    public void setEnabledState(boolean enabled) {
        minutePicker.setEnabled(enabled);

        if (divider != null) {
            divider.setEnabled(enabled);
        }

        hourPicker.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled2() {
        return enabled;
    }

    @Override
    public int getBaseline2() {
        return hourPicker.getBaseline();
    }

    @Override
    public Parcelable saveState(Parcelable superState) {
        // Only the 0–23 hour and the minute are saved, so restoring works whichever display mode
        // is active.
        return new TimePickerSavedState(superState, getHour2(), getMinute2());
    }

    @Override
    public void restoreState(Parcelable state) {
        TimePickerSavedState ss = (TimePickerSavedState) state;
        // Restoring goes through the public setters, so listeners are notified for each value that
        // differs from the current one.
        setHour2(ss.getHour());
        setMinute2(ss.getMinute());
    }

    private void notifyTimeChanged() {
        // An accessibility selection event is sent on every change, even when no listener is set.
        picker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(picker, getHour2(), getMinute2());
        }
    }

    private void updateHourRange() {
        if (is24Hour()) {
            // With the fixed "Hm" pattern this chooses 0..23 in 24-hour mode and 1..12 in 12-hour
            // mode.
            if (hourFormat == 'k') {
                hourPicker.setMinValue(1);
                hourPicker.setMaxValue(24);
            } else {
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(23);
            }
        } else {
            if (hourFormat == 'K') {
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(11);
            } else {
                hourPicker.setMinValue(1);
                hourPicker.setMaxValue(12);
            }
        }
        // Without two-digit format, hours show unpadded, for example "9" rather than "09".
        hourPicker.setFormatter(isTwoDigit ? NumberPicker.getTwoDigitFormatter() : null);
    }

    private void updateMinuteImeOptions() {
        // In 24-hour mode the minute field is the last input, so the keyboard shows Done instead
        // of Next.
        if (is24Hour()) {
            minuteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            minuteInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    /**
     * Parcelable holder for the hour and minute, layered on the view's saved state.
     */
    private static class TimePickerSavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<TimePickerSavedState> CREATOR = new Parcelable.Creator<TimePickerSavedState>() {
            @Override
            public TimePickerSavedState createFromParcel(Parcel in) {
                return new TimePickerSavedState(in);
            }

            @Override
            public TimePickerSavedState[] newArray(int size) {
                return new TimePickerSavedState[size];
            }
        };

        private final int hour;
        private final int minute;

        private TimePickerSavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
        }

        private TimePickerSavedState(Parcel in) {
            super(in);
            hour = in.readInt();
            minute = in.readInt();
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The write order of hour then minute must match the read order in the Parcel
            // constructor.
            dest.writeInt(hour);
            dest.writeInt(minute);
        }
    }
}
