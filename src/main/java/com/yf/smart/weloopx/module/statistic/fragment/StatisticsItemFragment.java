/*
 * Shows one pager page of the statistics chart, for the offset and type passed in through
 * newInstance. onCreate pins the calendar to now, or to the register date if now is earlier, then
 * reads the arguments. It creates a presenter only when offset is not 1. onCreateView inflates the
 * layout once, and refreshChart sizes the chart from DateHelper and asks the presenter for data.
 * Results arrive in showEntity or showError. Pages with offset 1 stay blank and never touch the
 * presenter. onDestroyView unregisters it.
 */
package com.yf.smart.weloopx.module.statistic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.util.ErrorMessages;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.statistic.date.DateHelper;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsPresenter;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsView;
import com.yf.smart.weloopx.module.statistic.widget.StatisticsChartView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class StatisticsItemFragment extends BaseFragment implements StatisticsView {
    /**
     * Tag used for every Logger call in this fragment.
     */
    private String TAG = "ItemFragment";
    // 内容偏移量
    private int offset = 1;
    // 统计类型
    private StatisticsType statisticsType = StatisticsType.MOTION_WEEK;

    // 当前日期，不早于首次使用日期
    private Calendar calendar;

    private StatisticsChartView chartView;

    private View rootView;

    private StatisticsPresenter presenter;

    /**
     * The keys "offset" and "type" are the same ones readArguments and onSaveInstanceState use, so
     * all three must change together.
     */
    public static StatisticsItemFragment newInstance(int offset, StatisticsType statisticsType) {
        StatisticsItemFragment fragment = new StatisticsItemFragment();
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putSerializable("type", statisticsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        // When there are no arguments, saved state is used instead.
        Bundle arg = getArguments();
        if (arg == null) {
            arg = savedInstanceState;
        }

        calendar = Calendar.getInstance();

        try {
            // The register date is parsed as yyyy-MM-dd. If parsing fails, the calendar stays at
            // the current time and only the stack trace is printed.
            Date openAppDate = TimeUtil.parseDate(UserManager.getInstance().getRegisterDate(), "yyyy-MM-dd");
            if (calendar.getTime().before(openAppDate)) {
                calendar.setTime(openAppDate);
            }
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }

        readArguments(arg);

        // Offset 1 returns before the presenter exists. refreshChart returns early for the same
        // offset, and onDestroyView checks for null, so the missing presenter is never used.
        if (offset == 1) {
            return;
        }

        presenter = new StatisticsPresenter(this);
    }

    /**
     * A null bundle leaves the fields as they were. Bundle.getInt yields 0 for an absent key, so a
     * bundle without "offset" sets offset to 0, not 1.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            Logger.info(TAG, "arg is null");
            return;
        }

        offset = bundle.getInt("offset");
        statisticsType = (StatisticsType) bundle.getSerializable("type");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("offset", offset);
        outState.putSerializable("type", statisticsType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "onActivityCreated");
        // On first creation the saved state is null, so this changes nothing. After a restore, it
        // re-reads the saved offset and type.
        readArguments(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        readArguments(savedInstanceState);

        // The inflated view is kept for the fragment's lifetime, so recreating the view reuses the
        // same chart instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.statistics_item, container, false);
            chartView = (StatisticsChartView) rootView.findViewById(R.id.chart);
        }

        refreshChart();

        return rootView;
    }

    private void refreshChart() {
        if (offset == 1) {
            Logger.info(TAG, "start date or end date is empty");
            return;
        }

        // The x-axis slot count comes from getSlotCount, not getWindowCount, so for levels other
        // than 2, 3 and 4 it is the month's day count.
        final int windowCount = DateHelper.getSlotCount(calendar, statisticsType, offset);
        String startDate = DateHelper.getStartDate(calendar, statisticsType, offset);
        String endDate = DateHelper.getEndDate(calendar, statisticsType, offset);
        final int maxY = maxStepValue();

        // 判断当前时间是否在开始、结束时间之内，如果在则不显示将来的数据
        // 如果不在，则数据量就是windowCount
        int itemCount = windowCount;
        if (DateHelper.isInRange(startDate, endDate)) {
            // 数据量只计算到今天，比windowCount小
            itemCount = computeItemCount(startDate);
        }
        // Chart items after itemCount stay undrawn, while the axis still spans windowCount slots.
        chartView.setItemsCount(itemCount);

        // 设置x轴，y轴的数据
        chartView.setChartData(windowCount, statisticsType, maxY);

        if (statisticsType.isMotion()) {
            chartView.showMotionChart();
        } else {
            chartView.showSleepChart();
        }

        // register runs on every refreshChart, but unregister runs only in onDestroyView.
        presenter.register();
        // 加载数据
        presenter.loadData(statisticsType, startDate, endDate);
    }

    /**
     * Inclusive count from the start of the period to now: a start index of 3 and a now index of 5
     * give 3 items. Level 4 and level 3 compare different fields of the dates.
     */
    private int computeItemCount(String startDate) {
        LocalDate now = LocalDate.now();
        LocalDate startTime = new LocalDate(startDate);

        if (statisticsType.getLevel() == 4) {
            return now.monthOfYear().get() - startTime.monthOfYear().get() + 1;
        } else if (statisticsType.getLevel() == 3) {
            return now.dayOfMonth().get() - startTime.dayOfMonth().get() + 1;
        } else {
            // Joda numbers weekdays from Monday as 1 to Sunday as 7. A period starting on a Monday
            // gives 3 items on a Wednesday.
            return now.dayOfWeek().get() - startTime.dayOfWeek().get() + 1;
        }
    }

    /**
     * 图表Y轴的默认最大值
     */
    private int maxStepValue() {
        // Gives 18000 for level 4 motion, 25000 for other motion types, and 100 for non-motion
        // types. For motion, showEntity later replaces this with the data's own maximum.
        if (statisticsType.isMotion()) {
            if (statisticsType.getLevel() == 4) {
                return 18000;
            }
            return 25000;
        } else {
            return 100;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is null on offset-1 pages.
        if (presenter != null)
            presenter.unregister();
    }

    @Override
    public void showEntity(StatisticsEntity data) {
        // 返回数据
        String startDate = DateHelper.getStartDate(calendar, statisticsType, offset);
        // Drops a null entity, and any entity whose first date differs from this page's start date
        // or whose level differs from this type's level.
        if (data == null || !data.getFirstDate().equals(startDate) || data.getDateLevel() != statisticsType.getLevel()) {
            return;
        }

        if (statisticsType.isMotion()) {
            List<MotionItemEntity> items = data.getMotionItemList();

            // With no items, the empty chart set up by refreshChart stays as it is.
            if (items == null || items.isEmpty()) return;

            // 最大值
            chartView.setMaxY(data.getMotionDetailEntity().getMaxHighValue());
            chartView.setMotionItems(items);
            // 运动图表
            chartView.showMotionChart();
        } else {
            // The raw list goes to setSleepItems without any element type check.
            List items = data.getScoreDetail();
            if (items == null || items.isEmpty()) return;

            chartView.setSleepItems(items);
            // 睡眠图表
            chartView.showSleepChart();
        }
    }

    @Override
    public void showError(int errCode) {
        // A toast appears only when a message is found for the code. An empty message shows
        // nothing.
        String msg = ErrorMessages.getMessage(getActivity(), errCode, null);

        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }
}
