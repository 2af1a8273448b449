/*
 * Pages back through the user's sport records for one sport type, one month at a time, until at
 * least 15 items are collected or a month comes back empty. load() runs a small state machine
 * (IDLE, LOADING, NO_DATA) and calls requestSportList. That request's callback sorts each page,
 * appends it to sportItems, moves the calendar one month earlier, and then either requests again
 * or hands the list to the view. The lock keeps a reset from running while a callback handles a
 * page. start() must run before load(), because it creates the list that load() clears.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SportListPresenter extends NetworkHelper {
    /**
     * Held by load(true) while it disables the pending callback and resets paging, and by
     * onSuccess while it handles a page, so the two steps never interleave.
     */
    private final ReentrantLock                  lock = new ReentrantLock();
    /**
     * Start of the month to request next. It begins at midnight on the first day of the current
     * month.
     */
    Calendar calendar;
    SportListView                    view;
    List<SportItemEntity>            sportItems;
    LoadState    loadState = LoadState.IDLE;
    /**
     * Callback of the latest request. load(true) marks it enabled, which makes it drop any page
     * that arrives afterwards.
     */
    ResultCallback<List<SportItemEntity>> listCallback;
    private int sportType;

    public SportListPresenter(SportListView view, int sportType) {
        this.view = view;
        this.sportType = sportType;
        resetCalendar();
    }

    private void resetCalendar() {
        // Example: any moment on the 17th at 15:40 becomes the 1st at 00:00 of the same month.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        TimeUtil.clearTimeOfDay(calendar);
    }

    public void start() {
        sportItems = new ArrayList<>();
        load(false);
    }

    /**
     * Returns false without requesting while a load is running or after an empty month has ended
     * paging. Only a reset call clears NO_DATA. Without a reset the calendar keeps its place, so
     * the next call continues further back.
     */
    public boolean load(boolean reset) {
        if (reset) {
            lock.lock();
            try {
                if (listCallback != null) {
                    listCallback.setEnabled(true);
                }
                resetCalendar();
                loadState = LoadState.IDLE;
            } finally {
                lock.unlock();
            }
        }
        if (loadState == LoadState.LOADING || loadState == LoadState.NO_DATA) {
            return false;
        }
        loadState = LoadState.LOADING;
        // Each call starts a fresh batch, so the view is given only the items gathered by this
        // load.
        sportItems.clear();
        requestSportList(reset);
        return true;
    }

    private void requestSportList(final boolean reset) {
        Logger.info("SportRunningPresenter", "getSportList=" + TimeUtil.formatEpochSeconds(calendar.getTimeInMillis() / 1000));
        listCallback = new ResultCallback<List<SportItemEntity>>() {
            @Override
            public void onSuccess(List<SportItemEntity> items) {
                lock.lock();
                try {
                    handleSportItems(items);
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public void onResult(int code, String msg) {
                view.showError(code, msg);
                loadState = LoadState.IDLE;
            }

            private void handleSportItems(List<SportItemEntity> items) {
                // A callback marked enabled belongs to a load that a reset has replaced, so its
                // page is ignored.
                if (isEnabled()) {
                    return;
                }
                List<SportItemEntity> tempList = sortByStartTime(items);
                sportItems.addAll(tempList);
                // An empty month ends paging: the items gathered so far are shown, and later loads
                // refuse until a reset.
                if (tempList.size() == 0) {
                    // 加载无数据
                    view.showSportList(sportItems, reset);
                    view.hideLoading();
                    loadState = LoadState.NO_DATA;
                    return;
                }
                // Continue with the month before the newest item loaded
                calendar.setTimeInMillis(tempList.get(0).getSportStatistic().getStartTimeStampInSecond() * 1000L);
                // Example: a first sorted item starting on the 20th at 09:00 moves the cursor to
                // 00:00 on the 1st of the previous month.
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                TimeUtil.clearTimeOfDay(calendar);
                // While fewer than 15 items are gathered, the next month is fetched with the same
                // reset flag. The view sees nothing until the total reaches 15 or a month is
                // empty.
                if (sportItems.size() < 15) {
                    requestSportList(reset);
                } else {
                    loadState = LoadState.IDLE;
                    view.showSportList(sportItems, reset);
                }
            }
        };
        SportModel.getInstance().loadSportList(sportType, calendar.getTimeInMillis() / 1000, listCallback, reset);
    }

    /**
     * 将运动列表排序后返回
     */
    private List<SportItemEntity> sortByStartTime(List<SportItemEntity> items) {
        List<SportItemEntity> result = new ArrayList<>();
        if (items == null || items.size() == 0) {
            return result;
        }
        // Selection sort, newest first. Each pass finds the item with the greatest activity start
        // time, keeping the earlier one on ties, moves it to the result and removes it from items,
        // so the caller's list ends empty. Example: start times 10, 30, 20 give 30, 20, 10.
        while (items.size() > 0) {
            SportItemEntity ei = items.get(0);
            for (int i = 1; i < items.size(); i++) {
                SportItemEntity sportItemEntity = items.get(i);
                if (ei.getActivityEntity().getStartTimestampInSecond() < sportItemEntity.getActivityEntity().getStartTimestampInSecond()) {
                    ei = sportItemEntity;
                }
            }
            result.add(ei);
            items.remove(ei);
        }
        return result;
    }

    private enum LoadState {
        IDLE,
        LOADING,
        NO_DATA
    }

}
