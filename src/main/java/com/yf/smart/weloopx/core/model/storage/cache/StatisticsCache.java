/*
 * Builds and caches period statistics for either motion (steps) or sleep, keyed by the motion
 * flag, first date, end date and date level, and holds them through soft references so entries can
 * be reclaimed. getStatistics reads through the cache and loads on a miss; updateCache always
 * reloads, marks the entity as not local and can notify Observable listeners with it; clear
 * empties the map and notifies with no argument. loadStatistics sends each request to the sleep or
 * motion loader, and each loader queries its DAOs, pads the range to one item per day, or per
 * month at date level 4, and fills totals and an effective flag.
 */
package com.yf.smart.weloopx.core.model.storage.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreDetailEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsSleepItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.entity.statistics.TargetValueEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao2.CalorieItemDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.MotionStatisticsDBUtil;
import com.yf.smart.weloopx.core.model.storage.db.dao2.MotionTargetStore;
import com.yf.smart.weloopx.core.model.storage.db.dao2.SleepScoreDBUtil;
import com.yf.smart.weloopx.core.model.storage.db.dao2.SleepScoreDetailStore;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class StatisticsCache extends Observable {

    private SleepScoreDBUtil sleepScoreDao;
    private SleepScoreDetailStore sleepDetailDao;
    private CalorieItemDao motionDao;
    private MotionStatisticsDBUtil motionDetailDao;
    private MotionTargetStore targetDao;
    /**
     * Keys are plain concatenations: motion true, first F, end E and level 2 give "true" + F + E +
     * "2"; getStatistics and updateCache build the same form, so an update replaces what a read
     * finds.
     */
    private Map<String, SoftReference<StatisticsEntity>> cache = new HashMap<>();


    public StatisticsCache(SleepScoreDBUtil sleepScoreDao,
                           SleepScoreDetailStore sleepDetailDao,
                           CalorieItemDao motionDao,
                           MotionStatisticsDBUtil motionDetailDao,
                           MotionTargetStore targetDao) {
        this.sleepScoreDao = sleepScoreDao;
        this.sleepDetailDao = sleepDetailDao;
        this.motionDao = motionDao;
        this.motionDetailDao = motionDetailDao;
        this.targetDao = targetDao;
    }

    /**
     * 清空所有缓存
     *
     * @param notifyUser 需要通知观察者
     */
    public void clear(boolean notifyUser) {
        cache.clear();
        if (notifyUser) {
            Logger.info("StatisticsCache", "notifyObservers all");
            // Observers get a null argument here, unlike updateCache, which passes the reloaded
            // entity.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 更新某个缓存
     *
     * @param motion    是否运动统计
     * @param firstDate 第一天日期
     * @param endDate   最后一天日期
     * @param dateLevel 显示等级
     * @param notifyUser 需要通知观察者
     */
    public void updateCache(boolean motion, String firstDate, String endDate, int dateLevel, boolean notifyUser) {
        String key = motion + firstDate + endDate + dateLevel;
        StatisticsEntity entity = loadStatistics(motion, firstDate, endDate, dateLevel);
        // Only this path clears the local flag; entities loaded by getStatistics keep
        // StatisticsEntity's default value.
        entity.setLocal(false);
        putCache(key, entity);
        if (notifyUser) {
            setChanged();
            notifyObservers(entity);
        }
    }


    /**
     * 获取某个时间段的统计
     *
     * @param firstDate 第一天日期
     * @param endDate   最后一天日期
     * @return 日期为空时返回null
     */
    @Nullable
    public StatisticsEntity getStatistics(StatisticsType statisticsType, String firstDate, String endDate) {
        // Null or empty dates return before any key is built, so no entry with a missing date is
        // cached.
        if (TextUtils.isEmpty(firstDate) || TextUtils.isEmpty(endDate)) {
            return null;
        }

        String key = statisticsType.isMotion() + firstDate + endDate + statisticsType.getLevel();

        StatisticsEntity entity = getCachedEntity(key);
        if (entity == null) {
            entity = loadStatistics(statisticsType.isMotion(), firstDate, endDate, statisticsType.getLevel());
            putCache(key, entity);
        }

        return entity;
    }

    private StatisticsEntity getCachedEntity(String key) {
        SoftReference<StatisticsEntity> softReference = cache.get(key);
        if (softReference == null) {
            return null;
        }
        // get() returns null once the collector has cleared the reference; either null makes
        // getStatistics reload.
        StatisticsEntity entity = softReference.get();
        if (entity == null) {
            return null;
        }
        return entity;
    }

    private void putCache(String key, StatisticsEntity entity) {
        // Any earlier reference under the key is replaced by a new one.
        SoftReference<StatisticsEntity> softReference = cache.get(key);
        if (softReference != null) {
            cache.remove(key);
        }
        cache.put(key, new SoftReference<>(entity));
    }

    /**
     * 获取某个时间段的统计
     *
     * @param motion    是否运动统计
     * @param firstDate 第一天日期
     * @param endDate   最后一天日期
     * @param dateLevel 显示等级
     */
    private StatisticsEntity loadStatistics(boolean motion, String firstDate, String endDate, int dateLevel) {
        if (motion) {
            return loadMotionStatistics(firstDate, endDate, dateLevel);
        } else {
            return loadSleepStatistics(firstDate, endDate, dateLevel);
        }
    }


    //===============睡眠统计=======================================================================

    /**
     * 获取某个时间段的睡眠统计
     *
     * @param firstDate 第一天日期
     * @param endDate   最后一天日期
     * @param dateLevel 显示等级
     */
    private StatisticsEntity loadSleepStatistics(String firstDate, String endDate, int dateLevel) {
        StatisticsEntity entity = new StatisticsEntity();
        // The caller's first date is kept for the containsToday check, since firstDate may be
        // moved below.
        String requestedFirstDate = firstDate;

        // At level 4 the range starts on the first day of the first date's month, so a mid-month
        // first date becomes day 1 of that month and month slots line up with month starts.
        if (dateLevel == 4) {
            org.joda.time.LocalDate modifyFirst = new org.joda.time.LocalDate(firstDate);
            modifyFirst = modifyFirst.dayOfMonth().withMinimumValue();
            firstDate = modifyFirst.toString("yyyy-MM-dd");
        }

        Map<String, SleepScoreEntity> sleepScoreEntityMap = sleepScoreDao.queryScores(firstDate, endDate, dateLevel);

        int bestDay = 0;
        int goodDay = 0;
        int normalDay = 0;
        int poorDay = 0;

        ArrayList<StatisticsSleepItemEntity> itemList = new ArrayList<>();
        String happenDate;
        // At level 4 the loop runs once per calendar month, otherwise once per day, starting from
        // the possibly adjusted first date.
        int dayCount = countDays(dateLevel, firstDate, endDate);
        SleepScoreEntity sleepScoreEntity = null;
        for (int i = 0; i < dayCount; i++) {
            StatisticsSleepItemEntity sleepItem = new StatisticsSleepItemEntity();
            if (dateLevel == 4) {
                happenDate = TimeUtil.withMonth(firstDate, i);
            } else {
                happenDate = TimeUtil.addDaysToDateString(firstDate, i);
            }
            sleepItem.setHappenDate(happenDate);

            // Days with no score are still added as empty items, so the list has one entry for
            // every slot.
            sleepScoreEntity = sleepScoreEntityMap.get(happenDate);
            if (sleepScoreEntity == null) {
                itemList.add(sleepItem);
                continue;
            }

            sleepItem.setScore(sleepScoreEntity.getSleepScore());

            // getSleepLevel is read as four counters, in order best, good, normal and poor, summed
            // over all scored days.
            bestDay += sleepScoreEntity.getSleepLevel().get(0);
            goodDay += sleepScoreEntity.getSleepLevel().get(1);
            normalDay += sleepScoreEntity.getSleepLevel().get(2);
            poorDay += sleepScoreEntity.getSleepLevel().get(3);

            // Sleep durations are only filled at daily levels; month items carry just the score.
            if (dateLevel != 4) {
                List<SleepScoreDetailEntity> detailList = sleepDetailDao.loadByDate(sleepScoreEntity.getHappenDate());
                // 返回最长睡眠时间[0] 和 总睡眠时间[1]
                int[] sleepTime = sumSleepMinutes(detailList);
                sleepItem.setSleepTotalTime(sleepTime[1]);
                sleepItem.setSleepBestTime(sleepTime[0]);
            }

            itemList.add(sleepItem);
        }

        // Sorting uses StatisticsSleepItemEntity's own natural ordering.
        Collections.sort(itemList);

        entity.setScoreDetail(itemList);

        entity.setBestDay(bestDay);
        entity.setGoodDay(goodDay);
        entity.setNormalDay(normalDay);
        entity.setPoorDay(poorDay);

        // The stored first date is the adjusted one, so at level 4 it is the month start rather
        // than the requested date.
        entity.setFirstDate(firstDate);
        entity.setEndDate(endDate);
        entity.setDateLevel(dateLevel);

        // The effective flag is forced off when the requested range contains today; otherwise it
        // comes from the last scored day seen in the loop, and stays unset if no day had a score.
        if (StatisticsManager.getInstance().containsToday(requestedFirstDate, endDate)) {
            entity.setEffective(false);
        } else {
            if (sleepScoreEntity != null) {
                entity.setEffective(sleepScoreEntity.isEffective());
            }
        }
        return entity;
    }

    /**
     * Counts slots inclusively. At level 4 it counts calendar months: first in month 11 and last
     * in month 2 of the next year gives 2 - 11 + 1 + 12 = 4. Otherwise it counts whole days plus
     * one, so a same-day range gives 1 and a seven-day span gives 7.
     */
    private int countDays(int dateLevel, String firstDate, String endDate) {
        org.joda.time.DateTime firstDay = new org.joda.time.DateTime(firstDate);
        org.joda.time.DateTime lastDay = new org.joda.time.DateTime(endDate);
        int dayCount;
        if (4 == dateLevel) {
          dayCount = lastDay.getMonthOfYear() - firstDay.getMonthOfYear() + 1 + (lastDay.getYear() - firstDay.getYear()) * 12;
        } else {
            org.joda.time.Days period = org.joda.time.Days.daysBetween(firstDay, lastDay);
            dayCount = period.getDays() + 1;
        }
        return dayCount;
    }

    /**
     * 返回最长睡眠时间[0]和总睡眠时间[1]
     *
     * @param sleepList 睡眠段列表
     * @return 睡眠数据
     */
    private int[] sumSleepMinutes(List<SleepScoreDetailEntity> sleepList) {
        int[] sleepTime = {0, 0};
        // A null or empty list gives {0, 0}.
        if (sleepList == null || sleepList.isEmpty()) {
            return sleepTime;
        }

        int max = 0;
        int sum = 0;
        for (SleepScoreDetailEntity sleepEntity : sleepList) {
            // A segment's length counts deep, shallow and wake minutes; segments of 300 and 60
            // minutes give max 300 and sum 360.
            int minutes = sleepEntity.getDeepSleepMinutes() + sleepEntity.getShallowSleepMinutes() + sleepEntity.getWakeMinutes();
            sum += minutes;
            if (minutes > max) {
                max = minutes;
            }
        }
        sleepTime[0] = max;
        sleepTime[1] = sum;
        return sleepTime;
    }


    //================运动统计======================================================================

    /**
     * 获取某个时间段的运动统计
     *
     * @param firstDate 第一天日期
     * @param lastDate  最后一天日期
     * @param dateLevel 显示等级
     */
    private StatisticsEntity loadMotionStatistics(String firstDate, String lastDate, int dateLevel) {
        // Items are queried for the requested range before the end date is clamped.
        List<MotionItemEntity> entityList = motionDao.queryMotionItems(firstDate, lastDate, dateLevel);
        int totalSteps = 0;
        String requestedLastDate = lastDate;
        // new LocalDate() is today in the default zone; an end date past today is pulled back to
        // today, so no future slots are padded.
        org.joda.time.LocalDate modifyLast = new org.joda.time.LocalDate();
        if (new org.joda.time.LocalDate(lastDate).isAfter(modifyLast)) {
            lastDate = modifyLast.toString("yyyy-MM-dd");
        }
        int dayCount = countDays(dateLevel, firstDate, lastDate);
        entityList = fillMotionItems(firstDate, dayCount, dateLevel, entityList);

        if (dateLevel != 4) {
            // Goals cover the full requested range and are assigned by position, the i-th item
            // taking the i-th goal found; getDailyGoals skips dates that have no stored target.
            List<Integer> dailyTargets = getDailyGoals(firstDate, requestedLastDate);
            int index = 0;
            for (MotionItemEntity statisticsEntity : entityList) {
                totalSteps += statisticsEntity.getStepCount();
                statisticsEntity.setGoal(dailyTargets.get(index));
                ++index;
            }
        } else {
            // Month items get no goal; only their steps are summed.
            for (MotionItemEntity statisticsEntity : entityList) {
                totalSteps += statisticsEntity.getStepCount();
            }
        }

        StatisticsEntity targetSum = new StatisticsEntity();
        targetSum.setSteps(totalSteps);
        targetSum.setMotionItemList(entityList);
        // The detail query and the containsToday check use the requested end date, while the
        // stored end date is the clamped one.
        targetSum.setMotionDetailEntity(motionDetailDao.queryByDate(firstDate, requestedLastDate, dateLevel));
        targetSum.setFirstDate(firstDate);
        targetSum.setEndDate(lastDate);
        targetSum.setDateLevel(dateLevel);


        if (StatisticsManager.getInstance().containsToday(firstDate, requestedLastDate)) {
            targetSum.setEffective(false);
        } else {
            // Outside ranges containing today, the flag comes from the first item, which may be a
            // padded placeholder; an empty list leaves it unset.
            if (entityList.size() > 0) {
                targetSum.setEffective(entityList.get(0).isEffective());
            }
        }
        return targetSum;
    }

    private List<MotionItemEntity> fillMotionItems(String firstDate, int dayCount, int dateLevel, List<MotionItemEntity> entityList) {
        if (4 == dateLevel) {
            return fillMotionItemsMonthly(firstDate, dayCount, entityList);
        } else {
            return fillMotionItemsDaily(firstDate, dayCount, entityList);
        }
    }

    private List<MotionItemEntity> fillMotionItemsDaily(String firstDate, int dayCount, List<MotionItemEntity> entityList) {
        // A list already of the expected size is returned as is, without checking its dates.
        if (entityList.size() == dayCount) {
            return entityList;
        }
        List<MotionItemEntity> newEntityList = new ArrayList<>();
        String unHappenDate;
        if (entityList.isEmpty()) {
            for (int i = 0; i < dayCount; ++i) {
                unHappenDate = TimeUtil.addDaysToDateString(firstDate, i);
                newEntityList.add(new MotionItemEntity(unHappenDate));
            }
            return newEntityList;
        }

        // The merge expects items in ascending date order: the pointer advances only on an exact
        // date match, otherwise a placeholder fills the day. Three days with data only for the
        // second give placeholder, real item, then a placeholder once the pointer passes the end.
        int index = 0;
        for (int i = 0; i < dayCount; ++i) {
            unHappenDate = TimeUtil.addDaysToDateString(firstDate, i);
            if (index >= entityList.size()) {
                newEntityList.add(new MotionItemEntity(unHappenDate));
                continue;
            }
            MotionItemEntity entity = entityList.get(index);
            if (entity.getHappenDate().equals(unHappenDate)) {
                newEntityList.add(entity);
                ++index;
            } else {
                newEntityList.add(new MotionItemEntity(unHappenDate));
            }
        }
        // The input list is emptied after the merge, and callers go on with the returned list.
        entityList.clear();
        return newEntityList;
    }

    private List<MotionItemEntity> fillMotionItemsMonthly(String firstDate, int dayCount, List<MotionItemEntity> entityList) {
        if (entityList.size() == dayCount) {
            return entityList;
        }
        List<MotionItemEntity> newEntityList = new ArrayList<>(dayCount);
        String unHappenDate;
        if (entityList.isEmpty()) {
            for (int i = 0; i < dayCount; ++i) {
                unHappenDate = TimeUtil.withMonth(firstDate, i);
                newEntityList.add(new MotionItemEntity(unHappenDate));
            }
            return newEntityList;
        }

        int index = 0;
        for (int i = 0; i < dayCount; ++i) {
            unHappenDate = TimeUtil.withMonth(firstDate, i);
            if (index >= entityList.size()) {
                // add(i, ...) appends, since the new list holds exactly i items at this point.
                newEntityList.add(i, new MotionItemEntity(unHappenDate));
                continue;
            }
            MotionItemEntity entity = entityList.get(index);
            // An item matches a month slot when the first day of its month equals the slot date,
            // so any day within the month is accepted.
            if (unHappenDate.equals(TimeUtil.firstDayOfMonth(entity.getHappenDate()))) {
                newEntityList.add(i, entity);
                ++index;
            } else {
                newEntityList.add(i, new MotionItemEntity(unHappenDate));
            }
        }
        entityList.clear();
        return newEntityList;
    }

    private List<Integer> getDailyGoals(String firstDate, String lastDate) {
        List<Integer> targetList = new ArrayList<>();

        // The day count is rounded, so a clock change inside the range keeps its days, and the
        // loop is inclusive, so a same-day range asks for one goal.
        int dayCount = TimeUtil.daysBetweenStrings(firstDate, lastDate);
        for (int i = 0; i <= dayCount; i++) {
            String dateStr = TimeUtil.addDaysToDateString(firstDate, i);

            TargetValueEntity targetValueEntity = targetDao.loadForDate(dateStr);
            // Dates with no stored target are skipped, so the list can be shorter than the number
            // of days.
            if (targetValueEntity != null) {
                targetList.add(targetValueEntity.getTargetValue());
            }
        }
        return targetList;
    }

}
