/*
 * Abstract statistics cache keyed by a start and end date string. Motion and sleep-score results
 * are saved per range and int type. isStatisticsCached and containsToday test a range, and
 * getStatistics reads one StatisticsType for a range. java.util.Observer objects are added and
 * removed through addObserver and removeObserver, and refresh and clear take no arguments.
 * getInstance returns one StatisticsModelImpl.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.cache.StatisticsModelImpl;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;

import java.util.Observer;

public abstract class StatisticsManager {

    public static StatisticsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract void refresh();

    public abstract void init(Context context);

    public abstract void saveMotionStatistics(String start, String end, int type, MotionStatisticsResult motionStatisticsResult);

    /**
     * The listener type here is UserManager.
     */
    public abstract void addListener(UserManager listener);

    public abstract void clear();

    public abstract void saveSleepScore(String start, String end, int type, SleepScoreDetailResult sleepScoreDetailResult);

    public abstract boolean isStatisticsCached(String start, String end);

    public abstract boolean containsToday(String start, String end);

    public abstract StatisticsEntity getStatistics(StatisticsType statisticsType, String start, String end);

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    private static class InstanceHolder {
        static final StatisticsManager INSTANCE = new StatisticsModelImpl();
    }
}
