package com.yf.smart.weloopx.module.goal.widget.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A square view of one day in the calendar. A day is two of them on top of each other: the cell
 * (its background shows the day's progress) and the day number.
 */
public class CalendarCellView extends TextView {

    /**
     * A cell made in code has no attributes; both constructors end in the same setup.
     */
    public CalendarCellView(Context context) {
        this(context, null);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cell and the day number are both centered, so text on either lines up in the middle
        // of the square.
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
