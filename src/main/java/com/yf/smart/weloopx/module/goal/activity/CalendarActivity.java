/*
 * Shows a scrollable month calendar whose day cells carry a completion-rate sweep progress
 * background, and returns the day the user taps. StandardRatePresenter drives it through the
 * StandardRateView callbacks: showCalendarRange sets the date bounds, onDataChanged preselects the
 * date passed in the intent, and the decorator asks the presenter for each day's rate while cells
 * are drawn. A tapped date is posted on the event bus as a PickedDateEvent and the screen closes,
 * while an UpdateStandardRateEvent from the bus redraws the cells.
 */
package com.yf.smart.weloopx.module.goal.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.ui.ScreenAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.event.PickedDateEvent;
import com.yf.smart.weloopx.module.base.widget.FontLoader;
import com.yf.smart.weloopx.module.goal.entity.UpdateStandardRateEvent;
import com.yf.smart.weloopx.module.goal.presenter.StandardRatePresenter;
import com.yf.smart.weloopx.module.goal.presenter.StandardRateView;
import com.yf.smart.weloopx.module.goal.widget.chatview.SweepProgressDrawable;
import com.yf.smart.weloopx.module.goal.activity.CalendarCellDecorator;
import com.yf.smart.weloopx.module.goal.widget.timessquare.CalendarCellView;
import com.yf.smart.weloopx.module.goal.widget.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends BaseActivity implements View.OnClickListener, StandardRateView, CalendarPickerView.OnDateSelectedListener {

    private CalendarPickerView calendarView;
    private StandardRatePresenter presenter;
    private TextView titleView;
    private Date selectedDate;
    /**
     * Last first-visible row seen by onScroll; it starts at -1 so the first scroll callback always
     * runs the year check.
     */
    private int firstVisibleItem = -1;
    private int currentYear = -1;

    private static void logMessage(String text) {
        Logger.debugAndRecord("CalendarActivity", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_calendar);
        ScreenAdapter.adapt(this);
        // Registered here and unregistered in onDestroy, so bus events reach this screen only
        // while it is alive.
        BusProvider.getBus().register(this);

        presenter = new StandardRatePresenter(this);
        // calendarView has to be assigned before presenter.start(), because the view callbacks
        // below dereference it.
        initCalendar();
        presenter.start();
        initScrollListener();
    }

    private void initScrollListener() {
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per gesture. Comparing with the cached row skips the
                // year lookup until the top row actually changes, and the title is rewritten only
                // when the year differs, e.g. when scrolling from a December row into the next
                // January row.
                if (CalendarActivity.this.firstVisibleItem != firstVisibleItem) {
                    CalendarActivity.this.firstVisibleItem = firstVisibleItem;
                    int year = calendarView.getYearOfRow(firstVisibleItem);
                    if (year != currentYear) {
                        currentYear = year;
                        titleView.setText(getString(R.string.calendar_year_format, year));
                    }
                }
            }
        });
    }

    private void initCalendar() {
        initTitleBar();
        calendarView = (CalendarPickerView) findViewById(R.id.calendar);
        List<CalendarCellDecorator> decorators = new ArrayList<>();
        decorators.add(new CompletionRateDecorator());
        calendarView.setDecorators(decorators);
    }


    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        findViewById(R.id.title_line).setVisibility(View.GONE);
        findViewById(R.id.btnLeft).setOnClickListener(this);
    }

    @Override
    public void showCalendarRange(Date startDate, Date endDate) {
        // Single mode keeps one highlighted day at a time: the one preselected in onDataChanged or
        // the one tapped.
        calendarView.init(startDate, endDate)
                .inMode(CalendarPickerView.SelectionMode.SINGLE);
    }


    @Override
    public void onDataChanged() {
        // The extra is expected as yyyy-MM-dd. If it is missing or empty, nothing is preselected.
        // If it fails to parse, the stack trace is printed and selectedDate keeps its previous
        // value.
        String happenDate = "";
        if (getIntent() != null)
            happenDate = getIntent().getStringExtra("happen_date");
        logMessage("happenDate: " + happenDate);
        if (!TextUtils.isEmpty(happenDate)) {
            try {
                selectedDate = TimeUtil.parseDate(happenDate, "yyyy-MM-dd");
                // selectedDate is kept so that onUpdateStandardRateEvent can reselect the same day
                // after a refresh.
                calendarView.selectDate(selectedDate);
            } catch (ParseException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

        }
    }

    @Subscribe
    public void onUpdateStandardRateEvent(UpdateStandardRateEvent event) {
        logMessage("get update standard rate event");
        // Bus delivery is not tied to the main thread, so the view work is posted to it;
        // reselecting selectedDate before refresh keeps the day chosen in onDataChanged selected.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calendarView.selectDate(selectedDate);
                calendarView.refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    public void onDateSelected(Date pickedDate) {
        logMessage("PickedDateEvent date=" + pickedDate);
        // The date goes back to the caller through the bus rather than as an activity result, and
        // then this screen closes.
        BusProvider.getBus().post(new PickedDateEvent(pickedDate));
        this.finish();
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    /**
     * Decorates every calendar cell with a rounded, padded completion-rate progress background and
     * uses invalidColor for days outside the selectable range. Its fields are loaded once, when
     * initCalendar creates it after the layout is set.
     */
    private class CompletionRateDecorator implements CalendarCellDecorator {

        private final Typeface typeface = FontLoader.load(CalendarActivity.this, "fonts/dincond_bold.otf");
        private final float cornerRadius = ScreenAdapter.getInstance().dpToPx(3);
        private final int padding = (int) ScreenAdapter.getInstance().dpToPx(6);
        private final int[] bgColors = getResources().getIntArray(R.array.bg_colors);
        private final int[] progressColors = getResources().getIntArray(R.array.calendar_prog_bar_colors);
        private final int[] secondaryProgressColors = getResources().getIntArray(R.array.calendar_prog_bar_colors);
        private final int invalidColor = getResources().getColor(R.color.cellview_invlid_color);
        /**
         * A ColorStateList, so the day text can change color with the cell's state, such as
         * selection.
         */
        private final ColorStateList textColors = getResources().getColorStateList(R.color.calendar_item_text);

        @Override
        public void decorate(CalendarCellView cellView, CalendarCellView dayOfMonthTextView, Date date) {

            // reuse the progress layer once the cell background has been wrapped
            Drawable vBackground = cellView.getBackground();
            LayerDrawable vDrawable;
            SweepProgressDrawable sweepDrawable;
            // Cells are decorated again on each redraw, so a background that is already a
            // LayerDrawable is the one built below, and its layer 1 is the progress drawable;
            // wrapping it again would nest another layer on every pass.
            if (vBackground instanceof LayerDrawable) {
                vDrawable = (LayerDrawable) vBackground;
                sweepDrawable = (SweepProgressDrawable) vDrawable.getDrawable(1);
            } else {
                sweepDrawable = new SweepProgressDrawable();
                sweepDrawable.setBackgroundColors(bgColors);
                sweepDrawable.setSecondaryProgressColors(secondaryProgressColors);
                sweepDrawable.setProgressColors(progressColors);
                sweepDrawable.setCornerRadius(cornerRadius);
                // Layer 0 keeps the cell's original background under the progress layer at index
                // 1, the index the reuse branch above relies on; both layers get the same inset so
                // they stay aligned.
                vDrawable = new LayerDrawable(new Drawable[]{vBackground, sweepDrawable});
                for (int i = 0; i < 2; i++) {
                    vDrawable.setLayerInset(i, padding, padding, padding, padding);
                }
            }

            cellView.setTypeface(typeface);
            dayOfMonthTextView.setTypeface(typeface);
            // Stays 0 for days that are not selectable, so those days show an empty progress.
            float finishRate = 0f;
            if (calendarView.isDateSelectable(date)) {
                cellView.setTextColor(textColors);
                dayOfMonthTextView.setTextColor(textColors);
                finishRate = presenter.getCompletionRate(date);
            } else {
                cellView.setTextColor(invalidColor);
                dayOfMonthTextView.setTextColor(invalidColor);
            }
            // finishRate is treated as a percentage: with a max progress of 360, a rate of 75
            // gives 270, and a rate of 100 fills the bar.
            sweepDrawable.setProgress(finishRate * sweepDrawable.getMaxProgress() / 100.0f);
            // The cell's own text is cleared; the day number is drawn by dayOfMonthTextView.
            cellView.setText("");
            cellView.setBackground(vDrawable);
            cellView.invalidate();
            dayOfMonthTextView.invalidate();
        }
    }
}
