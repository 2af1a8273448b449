/*
 * Drives a statistics screen built from views already present in the given Activity: a pager of
 * periods, a title, a step total, a grid of motion figures and a sleep chart. setStatisticsType
 * has to be called first, because page handling reads both statisticsType and the pager adapter.
 * When a page is selected, its offset gives a date range based on calendar. The displayed values
 * are reset and the presenter is asked to load that range. Results come back through showEntity.
 * matchesCurrentPeriod drops any entity whose level or start date doesn't match the page selected
 * now, so replies for pages the user has already left are ignored.
 */
package com.yf.smart.weloopx.module.statistic.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsMotionDetailEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.adapter.StatisticsDataAdapter;
import com.yf.smart.weloopx.module.statistic.adapter.StatisticsPagerAdapter;
import com.yf.smart.weloopx.module.statistic.date.DateHelper;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsPresenter;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsView;
import com.yf.smart.weloopx.module.statistic.widget.SleepDetailChartView;
import com.yf.smart.weloopx.util.PageIndexUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class StatisticsFragment implements StatisticsView {
    /**
     * 当前区间类型
     */
    private volatile StatisticsType statisticsType;
    private ViewPager pager;
    private RelativeLayout sleepFooter;
    private GridView dataGrid;
    private TextView titleLabel;
    private TextView sumText;
    /**
     * Grid contents keyed by cell slot 0 to 5. The grid adapter reads this same instance, so
     * changing it and then calling notifyDataSetChanged updates the grid.
     */
    private SparseArray<String> motionValues = new SparseArray<>();
    private StatisticsDataAdapter gridAdapter;
    private StatisticsPagerAdapter pagerAdapter;
    private final String stepsFormat;
    private final String thousandStepsFormat;
    /**
     * Offset of the selected page, as returned by pagerAdapter.toOffset. Selecting a page whose
     * offset is 1 returns early, with no title change and no load.
     */
    private volatile int offset = 1;
    private SleepDetailChartView chartView;
    private FragmentManager fragmentManager;
    private StatisticsPresenter presenter;
    private Calendar calendar = Calendar.getInstance();//需要去得到当前日期，计算该日期的offset

    public StatisticsFragment(Activity activity) {
        try {
            // The reference date is today, unless the registration date comes later, in which case
            // that date is used. If parsing fails, calendar stays at the current time.
            Date date = TimeUtil.parseDate(UserManager.getInstance().getRegisterDate(), "yyyy-MM-dd");
            if (calendar.getTime().before(date)) {
                calendar.setTime(date);
            }
        }catch (ParseException e){
            ThrowableExtension.printStackTrace(e);
        }
        pager = (ViewPager) activity.findViewById(R.id.statistics_detail);
        dataGrid = (GridView) activity.findViewById(R.id.gvData);
        titleLabel = (TextView) activity.findViewById(R.id.label);
        sumText = (TextView) activity.findViewById(R.id.sum);
        chartView = (SleepDetailChartView) activity.findViewById(R.id.detailView);
        sleepFooter = (RelativeLayout) activity.findViewById(R.id.rlSleepFooter);
        gridAdapter = new StatisticsDataAdapter(activity);
        gridAdapter.setValues(motionValues);
        dataGrid.setAdapter(gridAdapter);
        stepsFormat = activity.getString(R.string.statistics_steps);
        thousandStepsFormat = activity.getString(R.string.statistics_thousand_steps);

        pager.addOnPageChangeListener(new PageChangeListener());
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        fragmentManager = activity.getFragmentManager();
        presenter = new StatisticsPresenter(this);
        // Starts observing StatisticsManager right away. destroy has to be called to release it.
        presenter.register();
    }

    /**
     * Replaces the pager adapter on every call. A motion type shows the grid and the step total.
     * Any other type shows the sleep footer instead.
     */
    public void setStatisticsType(StatisticsType st, int clickPosition) {
        statisticsType = st;
        pagerAdapter = new StatisticsPagerAdapter(fragmentManager);
        pagerAdapter.update(st, clickPosition);
        pager.setAdapter(pagerAdapter);
        if (st.isMotion()) {
            sleepFooter.setVisibility(View.GONE);
            dataGrid.setVisibility(View.VISIBLE);
            sumText.setVisibility(View.VISIBLE);
        } else {
            sleepFooter.setVisibility(View.VISIBLE);
            dataGrid.setVisibility(View.GONE);
            sumText.setVisibility(View.GONE);
        }
        // Starts on the next-to-last page. When there are more than two pages, the last one is
        // only an edge page that bounces back inward in onPageSelected.
        pager.setCurrentItem(pager.getAdapter().getCount() -2);
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            final int count = pager.getAdapter().getCount();
            // With more than two pages, the first and last pages are edges: selecting one moves
            // the pager one page inward, and that move calls back here. Only interior pages, or
            // any page when there are two or fewer, reach the loading branch.
            if (count > 2 && position == 0) {
                pager.setCurrentItem(position + 1);

            } else if (count > 2 && position == count - 1) {
                pager.setCurrentItem(position - 1);

            } else {
                if(pagerAdapter==null){
                    offset = 1;
                }else {
                    offset = pagerAdapter.toOffset(position);
                }
                if(offset == 1){
                    return;
                }
                // Both ends of the range come from calendar, the current type and the offset.
                // matchesCurrentPeriod recomputes the same start date to check whether a reply
                // still fits.
                String from = DateHelper.getStartDate(calendar, statisticsType, offset);
                String to = DateHelper.getEndDate(calendar, statisticsType, offset);

                // Level 2 shows a from–to range. Level 3 shows the year and month of from. Every
                // other level shows the year of from.
                String title = statisticsType.getLevel() == 2?
                        DateHelper.formatRange(from, to) :
                        (3 == statisticsType.getLevel()?
                        DateHelper.formatYearMonth(from)
                        :DateHelper.formatYear(from));

                titleLabel.setText(title);
                // Clears the previous page's figures before the request runs. The step total shows
                // 0, the grid is emptied and the chart shows four zero bars over the period's
                // window count.
                sumText.setText(String.format(stepsFormat, 0));

                motionValues.clear();
                gridAdapter.notifyDataSetChanged();
                chartView.setData(0 , 0, 0, 0,
                        DateHelper.getWindowCount(calendar, statisticsType, offset));
                presenter.loadData(statisticsType, from, to);

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The pager is made non-clickable while it is being dragged or settling, and clickable
            // again once it is idle.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                pager.setClickable(true);
            } else {
                pager.setClickable(false);
            }
        }
    }

    /**
     * Fills the step total and the six grid cells from a motion entity. When the entity has no
     * motion detail, the step total is still shown but the grid is emptied.
     */
    private void bindMotionDetail(StatisticsEntity statisticsEntity) {
        String sum;
        // Totals above 100000 are shown in thousands with one decimal. For example, 123456 steps
        // becomes 1234.56, which rounds to 1235 and is divided by 10 to give 123.5. Exactly 100000
        // uses the plain format.
        if (statisticsEntity.getSteps() > 100000) {
            float sumValue = Math.round(statisticsEntity.getSteps() / 100.0f) / 10.0f;
            sum = String.format(thousandStepsFormat, sumValue);
        } else {
            // A negative step count is shown as 0.
            if (statisticsEntity.getSteps() < 0) {
                sum = String.format(stepsFormat, 0);
            } else {
                sum = String.format(stepsFormat, statisticsEntity.getSteps());
            }
        }
        sumText.setText(sum);

        StatisticsMotionDetailEntity detailEntity = statisticsEntity.getMotionDetailEntity();
        if (detailEntity == null) {
            motionValues.clear();
            gridAdapter.notifyDataSetChanged();
            return;
        }

        // Cells: 0 standard days, 1 average steps, 2 average calorie divided by 1000 and rounded
        // (2499 gives 2, 2500 gives 3), 3 the count of running, riding, anaerobic and swim
        // sessions, 4 their combined duration, 5 sport calorie.
        motionValues.put(0, detailEntity.getStandardDays() + "");
        motionValues.put(1, detailEntity.getAvgStep() + "");
        motionValues.put(2, Math.round(detailEntity.getAvgCalorie() / 1000.0f) + "");

        int sportTimes = detailEntity.getRunningCount() + detailEntity.getRidingCount() + detailEntity
                .getAnaerobicCount() + detailEntity.getSwimCount();
        motionValues.put(3, sportTimes + "");

        int seconds = detailEntity.getRunningTime() +detailEntity.getAnaerobicTime() + detailEntity
                .getRidingTime() + detailEntity.getSwimTime();
        // When the formatter returns "--", the cell shows "0" instead.
        String duration = TimeUtil.formatMinutesWithSeparators(seconds, "hh:mm", "h:m");
        if (duration.equals("--")) {
            duration = "0";
        }
        motionValues.put(4, duration);

        int sportsCalorie = detailEntity.getSportCalorie();
        // A negative sport calorie leaves cell 5 empty. Otherwise the value is divided by 1000
        // with integer division, so 2999 becomes 2.
        if (sportsCalorie < 0) {
            motionValues.put(5, "");
        } else {
            motionValues.put(5, sportsCalorie / 1000 + "");
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Only works for level 2. pagerAdapter and statisticsType are set together in
     * setStatisticsType, so the pagerAdapter null check is evaluated before statisticsType is
     * dereferenced.
     */
    public void scrollToDate(String date) {
        if (TextUtils.isEmpty(date) || pager == null || pagerAdapter == null
                || statisticsType.getLevel() != 2 ) {
            return;
        }
        pager.setCurrentItem(PageIndexUtils.getPageIndex(calendar, date, pagerAdapter.getCount()));
    }

    /**
     * Entities are shown only if they belong to the selected page. A motion type fills the grid
     * and total. Other types redraw the sleep chart with the best, good, normal and poor day
     * counts over the window count of the current offset.
     */
    @Override
    public void showEntity(StatisticsEntity statisticsEntity) {
        if (matchesCurrentPeriod(statisticsEntity)) {
            if (statisticsType.isMotion()) {
                bindMotionDetail(statisticsEntity);
            } else {
                chartView.setData(statisticsEntity.getBestDay(), statisticsEntity.getGoodDay(),
                        statisticsEntity.getNormalDay(), statisticsEntity.getPoorDay(), DateHelper.getWindowCount(calendar,
                                statisticsType, offset));
            }
        }
    }

    @Override
    public void showError(int error) {

    }

    /**
     * Stops observing StatisticsManager and clears it. This does nothing if construction never got
     * as far as creating the presenter.
     */
    public void destroy() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Returns false for null, for an entity of a different date level, or for one whose first date
     * differs from the start date of the current offset.
     */
    private synchronized boolean matchesCurrentPeriod(StatisticsEntity statisticsEntity) {
        if (statisticsEntity == null) {
            return false;
        }
        boolean levelMatched = statisticsEntity.getDateLevel() == statisticsType.getLevel();
        if (!levelMatched) {
            return false;
        }
        String date = DateHelper.getStartDate(calendar, statisticsType, offset);
        return date.equals(statisticsEntity.getFirstDate());
    }
}
