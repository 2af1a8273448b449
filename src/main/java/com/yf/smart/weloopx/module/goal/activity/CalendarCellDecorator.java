package com.yf.smart.weloopx.module.goal.activity;

import com.yf.smart.weloopx.module.goal.widget.timessquare.CalendarCellView;

import java.util.Date;

/**
 * Styles a day of the calendar each time its cell is bound.
 */
public interface CalendarCellDecorator {

    /**
     * @param cellView           the cell's background view
     * @param dayOfMonthTextView the view showing the day number over it
     * @param date               the day of the cell
     */
    void decorate(CalendarCellView cellView, CalendarCellView dayOfMonthTextView, Date date);
}
