/*
 * Keeps the best step records computed for a date range and date level: the best day, the best
 * week and the longest run of continuous days. saveResult copies these figures from a statistics
 * result into a record entity. saveEntity then replaces the older rows that the new range covers
 * with one new row built by putValues.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsBestRecordEntity;
import com.yf.smart.weloopx.core.model.net.result.statistics.BaseStatisticsResult;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

/**
 * 步数运动历史最好成绩的存储助手
 */
public class StatisticsBestRecordStore extends BaseDao {
    private Uri tableUri;

    public StatisticsBestRecordStore(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_statistics_best_record", userId);
    }

    /**
     * Writes each entity field to its own column; the best week and the continuous run each keep a
     * start date, an end date and a count.
     */
    public void putValues(ContentValues values, StatisticsBestRecordEntity recordEntity) {
        values.put("date_level", recordEntity.getDateLevel());
        values.put("best_day_date", recordEntity.getBestDayDate());
        values.put("best_day_step_count", recordEntity.getBestDayStepCount());
        values.put("best_week_start_date", recordEntity.getBestWeekStartDate());
        values.put("best_week_end_date", recordEntity.getBestWeekEndDate());
        values.put("best_week_step_count", recordEntity.getBestWeekStepCount());
        values.put("best_continuous_start_date", recordEntity.getContinuousStartDate());
        values.put("best_continuous_end_date", recordEntity.getContinuousEndDate());
        values.put("best_continuous_day_count", recordEntity.getContinuousDayCount());
        values.put("happen_start_date", recordEntity.getHappenStartDate());
        values.put("happen_end_date", recordEntity.getHappenEndDate());
    }

    /**
     * Deletes rows at the same date level whose happen range lies inside the new one, then inserts
     * the new row. For example, saving a level-2 record removes level-2 rows inside its range but
     * keeps rows of other levels and rows that reach past either end.
     */
    private void saveEntity(StatisticsBestRecordEntity recordEntity) {
        ContentResolver resolver = this.resolver;
        ContentValues values = new ContentValues();
        resolver.delete(tableUri,
            "happen_start_date >= ? and happen_end_date <= ? and date_level = ?",
            new String[]{
                recordEntity.getHappenStartDate(),
                recordEntity.getHappenEndDate(),
                recordEntity.getDateLevel() + ""
            }
        );
        putValues(values, recordEntity);
        resolver.insert(tableUri, values);
    }

    /**
     * getBestDay, getBestWeek and getContinuousDays must all be non-null. The best day keeps only
     * its start date and its count.
     */
    public void saveResult(BaseStatisticsResult result) {
        StatisticsBestRecordEntity recordEntity = new StatisticsBestRecordEntity();
        recordEntity.setDateLevel(result.getDateLevel());
        recordEntity.setHappenStartDate(result.getStartDate());
        recordEntity.setHappenEndDate(result.getEndDate());
        recordEntity.setBestDayDate(result.getBestDay().getStartDate());
        recordEntity.setBestDayStepCount(result.getBestDay().getCount());
        recordEntity.setBestWeekStartDate(result.getBestWeek().getStartDate());
        recordEntity.setBestWeekEndDate(result.getBestWeek().getEndDate());
        recordEntity.setBestWeekStepCount(result.getBestWeek().getCount());
        recordEntity.setContinuousStartDate(result.getContinuousDays().getStartDate());
        recordEntity.setContinuousEndDate(result.getContinuousDays().getEndDate());
        recordEntity.setContinuousDayCount(result.getContinuousDays().getCount());
        saveEntity(recordEntity);
    }
}
