/*
 * Supplies a calendar with its date range and per-day completion values. start() computes the
 * range from the registration date and loads the locally stored standard-rate entity. Unless a
 * sync has already happened, it also fetches the server's rates asynchronously, adds them to that
 * same entity and posts UpdateStandardRateEvent when done. getCompletionRate() reads dateString,
 * which start() sets, so start() must run first.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.text.TextUtils;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.goal.entity.UpdateStandardRateEvent;

import java.util.Calendar;
import java.util.Date;

public class StandardRatePresenter extends NetworkHelper {

    private StandardRateView      view;
    private StandardRateEntity standardRate;
    private String dateString;

    public StandardRatePresenter(StandardRateView view) {
        this.view = view;
    }

    public void start() {
        loadCalendar();
    }

    private void loadCalendar() {
        String registerDate = UserManager.getInstance().getRegisterDate();
        String today = TimeUtil.formatNow(TimeUtil.datePattern);
        dateString = today;
        String startDate = TextUtils.isEmpty(registerDate) ? today : registerDate;
        Calendar calendar = Calendar.getInstance(); // 含时分秒
        // By default the end is now plus one day, which keeps today inside the range.
        calendar.add(Calendar.DATE, 1);
        Calendar start = TimeUtil.parseCalendarSafe(TimeUtil.datePattern, startDate);
        // Only a registration date later than tomorrow replaces the end, which then becomes the
        // registration date plus getRegisterDays() days.
        if (start.after(calendar)) {
            Logger.debugAndRecord("CalendarPresent", "current day small than today");
            calendar = Calendar.getInstance();
            calendar.setTime(start.getTime());
            calendar.add(Calendar.DATE, UserManager.getInstance().getRegisterDays());
        }
        Logger.debug("CalendarPresent", TimeUtil.formatCalendar(calendar,
                "yyyy-MM-dd HH:mm:ss") + ", " + TimeUtil.formatCalendar(start,
                "yyyy-MM-dd HH:mm:ss"));
        view.showCalendarRange(start.getTime(), calendar.getTime());
        // 完成/标准
        standardRate = UserManager.getInstance().getStandardRate();
        Logger.debugAndRecord("CalendarPresent", "local standardRate: " + standardRate);
        syncStandardRate(); // 同步最新标准值
        // This fires right after the request is issued, before any server reply; later changes are
        // announced through the bus event instead.
        view.onDataChanged();
    }

    /**
     * Skipped once the rates have been synced today. No retry is scheduled here.
     */
    private void syncStandardRate() {
        if (UserManager.getInstance().getUserDao().isCalendarSynced()) {
            Logger.debugAndRecord("CalendarPresent", "calendar sync");
            return;
        }
        // bounds[0] serves both as the load start and as the timestamp at which local and server
        // rates are compared.
        final long[] bounds = TimeUtil.getTodayBoundsDefault();
        UserManager.getInstance().loadStandardRate(bounds[0],
                new ResultCallback<StandardRateEntity>() {
                    @Override
                    public void onSuccess(StandardRateEntity result) {
                        // 本地今日标准值更高时保留本地值
                        if (standardRate.getRateByTimestampMs(bounds[0]) > result.getRateByTimestampMs(bounds[0])) {
                            // The server array's last entry is overwritten with the higher local
                            // value before merging, e.g. local 80 against server 60 keeps 80.
                            result.getStandardRate()[result.getStandardRate().length - 1] = standardRate.getRateByTimestampMs(bounds[0]);
                        }
                        // Results go into the field instance that getCompletionRate reads.
                        standardRate.add(result);
                        BusProvider.getBus().post(new UpdateStandardRateEvent());
                        Logger.debugAndRecord("CalendarPresent",
                                "update standard rate entity success.");
                    }

                    @Override
                    public void onResult(int resultType, String msg) {
                        // Failures are only logged, and the calendar keeps the local values.
                        Logger.debugAndRecord("CalendarPresent", "onError:\n" + resultType
                                + "\n");
                    }
                });
    }

    public float getCompletionRate(Date date) {
        // Today's value is computed live from steps and goal, e.g. 6500 steps against a goal of
        // 10000 gives 65.0; an invalid gain or a goal of zero gives 0 instead of dividing.
        if (dateString.equals(TimeUtil.formatDate(date, TimeUtil.datePattern))) {
            DailyGainEntity gain = DailyDataManager.getInstance().getDailyGainByDate(dateString);
            if (DailyGainEntity.isValid(gain) && gain.getGoal() > 0) {
                return 1.0f * gain.getStepCount() / gain.getGoal() * 100.0f;
            } else {
                return 0f;
            }
        } else if (standardRate != null) {
            // Other dates come from the standard-rate entity, or 0 when none is loaded.
            return standardRate.getRateByTimestampMs(date.getTime());
        } else {
            return 0;
        }
    }
}
