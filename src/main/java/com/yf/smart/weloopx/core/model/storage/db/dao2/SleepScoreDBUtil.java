/*
 * Caches sleep scores per date and date level in a per-user table. saveScores sorts the batch,
 * derives the covered date range (widened to whole months for level 4), deletes any cached rows at
 * that level in the range, and inserts the batch. Every row in the batch is marked with one
 * effectiveness flag taken from StatisticsManager for that range. queryScores reads a range back
 * into a map keyed by date, re-keying level-4 rows to the first day of their month.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepScoreDBUtil extends BaseDao {

    private Uri tableUri;

    public SleepScoreDBUtil(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_sleep_score", userId);
    }

    /**
     * A null or empty list returns at once, so nothing is deleted. The annotation limits dateLevel
     * to 1 through 4.
     */
    public void saveScores(List<SleepScoreEntity> scores, @IntRange(from = 1L, to = 4L) int dateLevel) {
        if (scores == null || scores.isEmpty()) {
            return;
        }
        ContentResolver resolver = this.resolver;

        //根据统计类型，算出起始时间和结束时间
        List<SleepScoreEntity> scores2 = scores;
        // scores2 is the same list object as scores, so the caller's list is sorted in place.
        // Sorting compares the date strings, which is chronological only when every date uses the
        // same fixed-width format.
        Collections.sort(scores2, new Comparator<SleepScoreEntity>() {
            @Override
            public int compare(SleepScoreEntity sleepBaseProtocol, SleepScoreEntity t1) {
                return sleepBaseProtocol.getHappenDate().compareTo(t1.getHappenDate());
            }
        });
        SleepScoreEntity beforeDate = scores2.get(0);
        SleepScoreEntity nowDate = scores2.get(scores2.size() - 1);

        String startDate;
        String endDate;

        // At level 4 the range is widened to whole months. The start becomes the first day of the
        // earliest score's month and the end becomes the last day of the latest score's month,
        // both formatted as yyyy-MM-dd.
        if (dateLevel == 4) {
            startDate = new org.joda.time.DateTime(beforeDate.getHappenDate()).dayOfMonth().withMinimumValue().toString("yyyy-MM-dd");
            endDate = new org.joda.time.DateTime(nowDate.getHappenDate()).dayOfMonth().withMaximumValue().toString("yyyy-MM-dd");
        } else {
            startDate = beforeDate.getHappenDate();
            endDate = nowDate.getHappenDate();
        }

        // The flag is computed once for the whole range, and every row inserted below stores the
        // same value.
        boolean isEffective = StatisticsManager.getInstance().isStatisticsCached(startDate, endDate);

        //删除掉原来缓存的日期内所有数据。
        resolver.delete(tableUri, "date(happen_date) between date(?) and date(?) and date_level = ?", new String[]{startDate, endDate, dateLevel + ""});

        // Each score becomes its own row. Because the list was sorted in place, rows are inserted
        // in date order.
        for (SleepScoreEntity score : scores) {
            ContentValues values = new ContentValues();
            toValues(values, score, dateLevel, isEffective);
            resolver.insert(tableUri, values);
        }
    }


    /**
     * 查询缓存的睡眠分数
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param dateLevel 日期等级
     * @return 分数，key=日期，value=分数
     */
    public Map<String, SleepScoreEntity> queryScores(final String startDate, final String endDate, @IntRange(from = 1L, to = 4L) final int dateLevel) {
        Map<String, SleepScoreEntity> scoreMap = new HashMap<>();
        // An empty start or end returns the empty map without querying.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            return scoreMap;
        }
        return CursorUtils.readOrDefaultFromSource(scoreMap, new CursorSource() {

                    @Override
                    public Cursor onGetCursor() {
                        // BETWEEN includes both ends. Ascending date order means that when two
                        // rows map to the same key, the later one overwrites the earlier.
                        return resolver.query(tableUri, null, "date(happen_date) between date(?) and date(?) and date_level = ?",
                                new String[]{startDate, endDate, dateLevel + ""}, "happen_date asc"
                        );
                    }
                }, new RowReader() {
                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object result) {
                        return readScores(cursor, (Map<String, SleepScoreEntity>) result);
                    }

                    public Map<String, SleepScoreEntity> readScores(@NonNull Cursor cursor, Map<String, SleepScoreEntity> result) {
                        while (cursor.moveToNext()) {
                            SleepScoreEntity sleepScoreEntity = new SleepScoreEntity();
                            fromCursor(cursor, sleepScoreEntity);

                            // Monthly rows are keyed by the first day of their month. If two rows
                            // fall in the same month, they collapse into one entry and the last
                            // row read wins.
                            if (dateLevel == 4) {
                                sleepScoreEntity.setHappenDate(TimeUtil.firstDayOfMonth(sleepScoreEntity.getHappenDate()));
                            }
                            result.put(sleepScoreEntity.getHappenDate(), sleepScoreEntity);
                        }
                        return result;
                    }
                }
        );
    }

    private void toValues(ContentValues values, SleepScoreEntity entity, int dateLevel, boolean isEffective) {
        values.put("happen_date", entity.getHappenDate());
        values.put("date_level", dateLevel);


        values.put("sleep_score", entity.getSleepScore());
        values.put("sleep_best_day_count", entity.getBestDayCount());
        values.put("sleep_good_day_count", entity.getGoodDayCount());
        values.put("sleep_normal_day_count", entity.getNormalDayCount());
        values.put("sleep_poor_day_count", entity.getPoorDayCount());
        // The flag is stored as 1 or 0, and fromCursor reads it back as true only for 1.
        values.put("is_effective", isEffective ? 1 : 0);

    }

    private void fromCursor(Cursor cursor, SleepScoreEntity entity) {
        entity.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
        entity.setDateLevel(cursor.getInt(cursor.getColumnIndex("date_level")));
        entity.setSleepScore(cursor.getFloat(cursor.getColumnIndex("sleep_score")));
        entity.setEffective(cursor.getInt(cursor.getColumnIndex("is_effective")) == 1);


        // Index order is fixed as best, good, normal, poor at positions 0 to 3. Anything reading
        // the list depends on that order.
        ArrayList<Integer> sleepLevel = new ArrayList<>();
        sleepLevel.add(0, cursor.getInt(cursor.getColumnIndex("sleep_best_day_count")));
        sleepLevel.add(1, cursor.getInt(cursor.getColumnIndex("sleep_good_day_count")));
        sleepLevel.add(2, cursor.getInt(cursor.getColumnIndex("sleep_normal_day_count")));
        sleepLevel.add(3, cursor.getInt(cursor.getColumnIndex("sleep_poor_day_count")));
        entity.setSleepLevel(sleepLevel);
    }
}
