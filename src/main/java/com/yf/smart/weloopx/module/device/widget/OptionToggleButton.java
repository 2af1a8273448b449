package com.yf.smart.weloopx.module.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of a setting row. setCheckedFromCode shows a state without telling the
 * listener, so binding a row or echoing a saved state is not taken for a user's change.
 */
public class OptionToggleButton extends Switch {

    private OnCheckedChangeListener listener;

    public OptionToggleButton(Context context) {
        super(context);
    }

    public OptionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Switch gives no getter for its listener, so it is kept here for setCheckedFromCode to
        // put back.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedFromCode(boolean checked) {
        // With no listener attached, setChecked changes the state silently; the saved listener is
        // attached again right after.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
