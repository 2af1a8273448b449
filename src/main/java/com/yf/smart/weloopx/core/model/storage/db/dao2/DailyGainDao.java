/*
 * Keeps daily gain records for one user, keyed by their timestamp column. queryByDate reads the
 * row whose timestamp equals the given value into a fresh entity. saveDailyGain deletes any row
 * whose timestamp equals the entity's happen date and then inserts the new values, so writes that
 * go through it leave one row per timestamp.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

public class DailyGainDao extends BaseDao {

    private Uri tableUri;

    public DailyGainDao(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_daily_gain", userId);
    }

    /**
     * Matches on exact equality, so the timestamp must be the same value that was saved as the
     * happen date. With no matching row the fresh entity comes back unfilled; with several rows,
     * only the first is read.
     */
    public DailyGainEntity queryByDate(final long timestamp) {
        DailyGainEntity dailyGainEntity = CursorUtils.readOrDefaultFromSource(new DailyGainEntity(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                Logger.debug("DailyGainUtil", "get dailygain : " + timestamp);
                return resolver.query(tableUri, null,
                        "timestamp=?",
                        new String[]{"" + timestamp}, null);
            }
        }, new RowReader<DailyGainEntity>() {
            @Override
            public DailyGainEntity onRead(@NonNull Cursor cursor, DailyGainEntity dailyGainEntity) {
                if (cursor.moveToFirst()) {
                    fillDailyGain(cursor, dailyGainEntity);
                }
                return dailyGainEntity;
            }
        });
        return dailyGainEntity;
    }

    // Replaces the stored record of the same day.
    public void saveDailyGain(DailyGainEntity dailyGainEntity) {
        if (dailyGainEntity == null) {
            Logger.debug("DailyGainUtil", "Empty dailyGain");
            return;
        }

        ContentResolver resolver = this.resolver;
        // This delete before the insert keeps a single row per timestamp; without it, every save
        // for the same day would add another row.
        resolver.delete(tableUri,
                "timestamp=?",
                new String[]{dailyGainEntity.getHappenDate() + ""});

        ContentValues contentValues = new ContentValues();
        toContentValues(contentValues, dailyGainEntity);
        resolver.insert(tableUri, contentValues);
    }

    public void toContentValues(ContentValues contentValues, DailyGainEntity dailyGainEntity) {
        contentValues.put("calorie", dailyGainEntity.getCalorie());
        contentValues.put("distance", dailyGainEntity.getDistance());
        contentValues.put("step_count", dailyGainEntity.getStepCount());
        contentValues.put("goal", dailyGainEntity.getGoal());
        // The happen date is stored in the timestamp column, which is the key that both
        // queryByDate and saveDailyGain match on.
        contentValues.put("timestamp", dailyGainEntity.getHappenDate());
        contentValues.put("hour_step", dailyGainEntity.getStepInHour());
    }

    public void fillDailyGain(Cursor cursor, DailyGainEntity dailyGainEntity) {
        // Calorie, distance and goal are read back as int.
        dailyGainEntity.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        dailyGainEntity.setStepCount(cursor.getInt(cursor.getColumnIndex("step_count")));
        dailyGainEntity.setHappenDate(cursor.getLong(cursor.getColumnIndex("timestamp")));
        dailyGainEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        dailyGainEntity.setGoal(cursor.getInt(cursor.getColumnIndex("goal")));
        dailyGainEntity.setStepInHour(cursor.getString(cursor.getColumnIndex("hour_step")));
    }
}
