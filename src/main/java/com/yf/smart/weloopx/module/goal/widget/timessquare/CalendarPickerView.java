/*
 * Shows a vertical list of month grids and keeps one picked day. init turns the two dates into day
 * values and builds the list of month starts that MonthAdapter serves. Each MonthView lays out a
 * title and up to six weeks of cells; its bind method fills them for its month, tags each day with
 * its Date, marks the selected day and runs the decorators. A tap on a day goes through
 * onCellClicked, which checks the range, stores the day, rebinds the shown rows through refresh
 * and then tells the listener. Nothing is selectable until init has run, because minCal and maxCal
 * stay null until then.
 */
package com.yf.smart.weloopx.module.goal.widget.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.module.goal.activity.CalendarCellDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A scrolling list of months, one row each, from the month of the first date to the month of the
 * last. Days from the first date up to (not including) the last date can be picked; the others
 * are shown but not selectable. Decorators style every day cell as it is bound.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /**
         * One day at a time: picking a day drops the one picked before.
         */
        SINGLE
    }

    public interface OnDateSelectedListener {

        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    /**
     * Returned by {@link #init} to set the remaining options.
     */
    public class FluentInitializer {

        /**
         * Setting the mode rebinds the rows; SINGLE is the only mode defined.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            refresh();
            return this;
        }
    }

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEKS = 6;

    private final MonthAdapter adapter = new MonthAdapter();
    /**
     * Each entry is a clone of minCal moved to the first of a month. bind relies on this to find
     * the weekday that the month starts on.
     */
    private final List<Calendar> months = new ArrayList<>();
    private Calendar minCal;
    private Calendar maxCal;
    /**
     * This is null until a day is picked. It is stored as a day value so that it can be compared
     * by year and day of year.
     */
    private Calendar selectedCal;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private List<CalendarCellDecorator> decorators = Collections.emptyList();
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setAdapter(adapter);
    }

    /**
     * Shows the months from minDate's to the one before maxDate; days in [minDate, maxDate) are
     * selectable. Any earlier selection is dropped.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        minCal = dayOf(minDate);
        maxCal = dayOf(maxDate);
        selectedCal = null;
        months.clear();
        Calendar month = (Calendar) minCal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) maxCal.clone();
        // Stepping back one millisecond makes maxDate exclusive. For example, take minDate on the
        // 15th of a month and maxDate on the 1st of the month two later. last then falls on the
        // final day of the month before, so two rows are built and maxDate's own month is left
        // out. A maxDate no later than the first of minDate's month builds no rows.
        last.add(Calendar.MILLISECOND, -1);
        while (!month.after(last)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        refresh();
        // The newest month is shown first.
        setSelection(Math.max(0, months.size() - 1));
        return new FluentInitializer();
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        // A null list is replaced by an empty one, so bind can loop over it without a check.
        this.decorators = decorators == null ? Collections.<CalendarCellDecorator>emptyList() : decorators;
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The year of the month shown in the given row; the current year when there is no such row.
     */
    public int getYearOfRow(int position) {
        if (position < 0 || position >= months.size()) {
            return Calendar.getInstance().get(Calendar.YEAR);
        }
        return months.get(position).get(Calendar.YEAR);
    }

    public boolean isDateSelectable(Date date) {
        // Before init, minCal is null, so nothing is selectable.
        if (date == null || minCal == null) {
            return false;
        }
        Calendar day = dayOf(date);
        // The range is half-open: a day equal to minCal counts, but a day equal to maxCal does
        // not.
        return !day.before(minCal) && day.before(maxCal);
    }

    /**
     * Marks the day as selected, without telling the listener, and scrolls to its month. A day
     * that can't be selected leaves everything as it was.
     */
    public boolean selectDate(Date date) {
        if (!isDateSelectable(date)) {
            return false;
        }
        // The refresh makes both the old and the new cells redraw with their selected state.
        selectedCal = dayOf(date);
        refresh();
        // indexOfMonth returns -1 when no row matches, in which case the list is not scrolled.
        int row = indexOfMonth(selectedCal);
        if (row >= 0) {
            setSelection(row);
        }
        return true;
    }

    public Date getSelectedDate() {
        return selectedCal == null ? null : selectedCal.getTime();
    }

    /**
     * Binds every shown cell again, so decorators see the latest data.
     */
    public void refresh() {
        // Rebinding goes through getView, which calls bind on each visible MonthView.
        adapter.notifyDataSetChanged();
    }

    private void onCellClicked(Date date) {
        if (!isDateSelectable(date)) {
            return;
        }
        // The previous day is kept so the listener can be told it was dropped.
        Calendar old = selectedCal;
        selectedCal = dayOf(date);
        refresh();
        if (listener != null) {
            // A tap on the day that is already picked still reports onDateSelected, but not
            // onDateUnselected.
            if (old != null && selectionMode == SelectionMode.SINGLE && !sameDay(old, selectedCal)) {
                listener.onDateUnselected(old.getTime());
            }
            // The listener receives the Date taken from the tapped cell's tag, not the Calendar
            // stored in selectedCal.
            listener.onDateSelected(date);
        }
    }

    /**
     * A linear scan that matches year and month; it returns -1 when the day's month is not in the
     * list.
     */
    private int indexOfMonth(Calendar day) {
        for (int i = 0; i < months.size(); i++) {
            Calendar month = months.get(i);
            if (month.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * minCal, maxCal and selectedCal are all built here, with TimeUtil.clearTimeOfDay applied, so
     * they are handled alike in the before and after checks.
     */
    private static Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        TimeUtil.clearTimeOfDay(c);
        return c;
    }

    /**
     * Only year and day of year are compared, so the time of day and the month fields play no
     * part.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled MonthView is reused and fully rebound, since bind resets every cell.
            MonthView monthView = convertView instanceof MonthView ? (MonthView) convertView
                    : new MonthView(parent.getContext());
            monthView.bind(months.get(position));
            return monthView;
        }
    }

    /**
     * One month: its title over up to six weeks of day cells.
     */
    private class MonthView extends LinearLayout {

        private final TextView titleView;
        /**
         * cells and dayViews share an index. cells[i] is the lower view, whose background shows
         * progress, and dayViews[i] is the number drawn over it in the same FrameLayout.
         */
        private final CalendarCellView[] cells = new CalendarCellView[DAYS_IN_WEEK * MAX_WEEKS];
        private final CalendarCellView[] dayViews = new CalendarCellView[DAYS_IN_WEEK * MAX_WEEKS];
        private final LinearLayout[] weeks = new LinearLayout[MAX_WEEKS];

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            int padding = dp(8);
            setPadding(padding, padding, padding, padding);

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, padding, 0, padding);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            for (int w = 0; w < MAX_WEEKS; w++) {
                LinearLayout week = new LinearLayout(context);
                week.setOrientation(HORIZONTAL);
                for (int d = 0; d < DAYS_IN_WEEK; d++) {
                    final int index = w * DAYS_IN_WEEK + d;
                    FrameLayout day = new FrameLayout(context);
                    CalendarCellView cell = new CalendarCellView(context);
                    cell.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    CalendarCellView dayView = new CalendarCellView(context);
                    day.addView(cell, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    day.addView(dayView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // The listener sits on the FrameLayout, whose tag bind sets to the day's Date
                    // or to null. A blank cell has no Date tag, so it ignores taps.
                    day.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            if (tag instanceof Date) {
                                onCellClicked((Date) tag);
                            }
                        }
                    });
                    // A width of 0 with weight 1 gives the seven days equal widths;
                    // CalendarCellView then makes each one as tall as it is wide.
                    week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                    cells[index] = cell;
                    dayViews[index] = dayView;
                }
                weeks[w] = week;
                addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void bind(Calendar month) {
            titleView.setText(TimeUtil.formatCalendar(month, "yyyy-MM"));
            Calendar day = (Calendar) month.clone();
            // Blank cells before the first day, up to the locale's first day of the week.
            int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
            // Example: with the 1st on a Wednesday and Sunday as the first weekday, lead is (4 - 1
            // + 7) % 7 = 3, so cells 0 to 2 are blank and cell 3 shows day 1. With Monday first
            // and the 1st on a Sunday, lead is (1 - 2 + 7) % 7 = 6.
            int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < cells.length; i++) {
                // Each cell's parent is its day FrameLayout, which carries the visibility, the tag
                // and the click.
                View dayLayout = (View) cells[i].getParent();
                int dayOfMonth = i - lead + 1;
                if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                    // INVISIBLE, rather than GONE, keeps the blank slot's width so the other days
                    // stay under their weekdays.
                    dayLayout.setVisibility(INVISIBLE);
                    dayLayout.setTag(null);
                    continue;
                }
                day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = day.getTime();
                boolean selected = selectedCal != null && sameDay(selectedCal, day);
                dayLayout.setVisibility(VISIBLE);
                dayLayout.setTag(date);
                dayLayout.setContentDescription(TimeUtil.formatDate(date, TimeUtil.datePattern));
                dayViews[i].setText(String.valueOf(dayOfMonth));
                // Both views take the selected state. The decorators run afterwards and receive
                // both views, so they can change anything set here.
                cells[i].setSelected(selected);
                dayViews[i].setSelected(selected);
                for (CalendarCellDecorator decorator : decorators) {
                    decorator.decorate(cells[i], dayViews[i], date);
                }
            }
            // A sixth week only when the month needs it.
            weeks[MAX_WEEKS - 1].setVisibility(lead + daysInMonth > DAYS_IN_WEEK * (MAX_WEEKS - 1) ? VISIBLE : GONE);
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }
    }
}
