/*
 * Stores sleep segments and their scores for each day, keyed by the happen date plus each
 * segment's start and end time. save writes a day's segments one at a time, first deleting any row
 * with the same date, start and end, so saving a segment again replaces it. loadByDate reads back
 * every row for one date. fillValues and readEntity map the same columns in both directions, but
 * the date level is only written, never read.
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

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreDetailEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 睡眠评分详情存储助手
 */
public class SleepScoreDetailStore extends BaseDao {
    private Uri tableUri;

    public SleepScoreDetailStore(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_sleep_score_day_detail", userId);
    }

    /**
     * level is limited to 1..4 by the annotation only; nothing checks it at runtime.
     */
    public void save(final String happenDate, List<SleepScoreDetailEntity> list, @IntRange(from = 1, to = 4) final int level) {
        // A null or empty list, or an empty date, writes nothing and deletes nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(happenDate)) {
            return;
        }
        ContentResolver resolver = this.resolver;
        // Sorts the caller's list in place by ascending start time, so rows are inserted from the
        // earliest segment to the latest.
        Collections.sort(list, new Comparator<SleepScoreDetailEntity>() {
            @Override
            public int compare(SleepScoreDetailEntity o1, SleepScoreDetailEntity o2) {
                //按开始时间升序
                return Integer.valueOf(o1.getStartTime()).compareTo(o2.getStartTime());
            }
        });
        // Each segment is deleted and then inserted on its own. If the list holds two segments
        // with the same start and end, the second delete removes the first insert, leaving one row
        // from the later segment.
        for (SleepScoreDetailEntity sleepScoreRow : list) {
            resolver.delete(tableUri,
                "happen_date = ? and sleep_start_time = ? and sleep_end_time = ?",
                new String[]{
                    happenDate,
                    sleepScoreRow.getStartTime() + "",
                    sleepScoreRow.getEndTime() + ""
                }
            );
            ContentValues values = new ContentValues();
            fillValues(values, sleepScoreRow, happenDate, level);
            resolver.insert(tableUri, values);
        }
    }

    /**
     * An empty date returns an empty list without querying. Otherwise every row for that date is
     * appended to the list, and when nothing matches the same list comes back empty.
     */
    public List<SleepScoreDetailEntity> loadByDate(final String date) {
        ArrayList<SleepScoreDetailEntity> defaultResult = new ArrayList<>();
        if (TextUtils.isEmpty(date)) {
            return defaultResult;
        }
        return CursorUtils.readOrDefaultFromSource(defaultResult, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri,
                    null,
                    "happen_date = ?",
                    new String[]{date},
                    "happen_date asc"
                );
            }
        }, new RowReader<List<SleepScoreDetailEntity>>() {
            @Override
            public List<SleepScoreDetailEntity> onRead(@NonNull Cursor cursor, List<SleepScoreDetailEntity> defaultValue) {
                List<SleepScoreDetailEntity> result = defaultValue;
                while (cursor.moveToNext()) {
                    SleepScoreDetailEntity row = new SleepScoreDetailEntity();
                    readEntity(cursor, row);
                    result.add(row);
                }
                return result;
            }
        });
    }

    private void fillValues(ContentValues values, SleepScoreDetailEntity sleepScoreRow, String happenDate, int level) {
        values.put("happen_date", happenDate);
        values.put("date_level", level);
        values.put("sleep_start_time", sleepScoreRow.getStartTime());
        values.put("sleep_end_time", sleepScoreRow.getEndTime());
        values.put("shallow_sleep_time", sleepScoreRow.getShallowSleepMinutes());
        values.put("deep_sleep_time", sleepScoreRow.getDeepSleepMinutes());
        values.put("wake_time", sleepScoreRow.getWakeMinutes());
        values.put("sleep_wake_num", sleepScoreRow.getWakeNum());
        values.put("sleep_score", sleepScoreRow.getScore());
    }

    /**
     * Reads every stored column except date_level; the score comes back as a float.
     */
    private void readEntity(Cursor cursor, SleepScoreDetailEntity value) {
        value.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
        value.setStartTime(cursor.getInt(cursor.getColumnIndex("sleep_start_time")));
        value.setEndTime(cursor.getInt(cursor.getColumnIndex("sleep_end_time")));
        value.setShallowSleepMinutes(cursor.getInt(cursor.getColumnIndex("shallow_sleep_time")));
        value.setDeepSleepMinutes(cursor.getInt(cursor.getColumnIndex("deep_sleep_time")));
        value.setWakeMinutes(cursor.getInt(cursor.getColumnIndex("wake_time")));
        value.setWakeNum(cursor.getInt(cursor.getColumnIndex("sleep_wake_num")));
        value.setScore(cursor.getFloat(cursor.getColumnIndex("sleep_score")));
    }
}
