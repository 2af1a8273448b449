/*
 * Stores one user's heart rate samples, each a value paired with a timestamp. Saving sorts the
 * samples by happen date, deletes every stored sample whose timestamp lies between the earliest
 * and latest new one, and then bulk-inserts the whole list. Reading returns all samples within an
 * inclusive timestamp range, newest first.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartRateDao extends BaseDao {

    private Uri tableUri;

    public HeartRateDao(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_heart_rate", userId);
    }

    // Replaces all stored samples within the time span covered by the list.
    public void saveHeartRates(final List<HeartRateEntity> heartRateEntities) {
        // Null or empty input is logged and otherwise ignored.
        if (heartRateEntities == null || heartRateEntities.size() == 0) {
            Logger.debug("HeartRateUtil", "Empty heartRateEntities");
            return;
        }

        // Sorts the caller's list in place into ascending happen date, so the first and last
        // entries bound the span.
        Collections.sort(heartRateEntities, new Comparator<HeartRateEntity>() {
            @Override
            public int compare(HeartRateEntity lhs, HeartRateEntity rhs) {
                return compareByDate(lhs, rhs);
            }

            public int compareByDate(HeartRateEntity lhs, HeartRateEntity rhs) {
                if (lhs.getHappenDate() > rhs.getHappenDate()) {
                    return 1;
                } else if (lhs.getHappenDate() == rhs.getHappenDate()) {
                    return 0;
                } else
                    return -1;
            }
        });

        long[] timeRange = new long[2];
        // Example: samples at 100, 160 and 130 sort to 100, 130, 160, so stored samples from 100
        // to 160 inclusive are deleted before the three new ones are inserted. An old sample at
        // 145 is removed as well, even though it is not resent.
        timeRange[0] = heartRateEntities.get(0).getHappenDate();
        timeRange[1] = heartRateEntities.get(heartRateEntities.size() - 1).getHappenDate();

        Logger.debug("HeartRateUtil", "saveHeartRateEntities : " + timeRange[0] + " - " + timeRange[1]);

        ContentResolver resolver = this.resolver;
        resolver.delete(tableUri, "timestamp between ? and ?", new String[]{timeRange[0] + "", timeRange[1] + ""});

        ContentValues[] valuesList = new ContentValues[heartRateEntities.size()];

        int index = 0;

        ContentValues contentValues;
        for (HeartRateEntity heartRateEntity : heartRateEntities) {
            contentValues = new ContentValues();
            toContentValues(contentValues, heartRateEntity);
            valuesList[index++] = contentValues;
        }

        // The whole list is written in a single bulk insert call.
        resolver.bulkInsert(tableUri, valuesList);
    }

    /**
     * range must hold at least two elements: range[0] is the lower bound and range[1] the upper,
     * both inclusive.
     */
    public List<HeartRateEntity> queryHeartRates(final long[] range) {
        List<HeartRateEntity> heartRateEntities = new ArrayList<HeartRateEntity>();
        heartRateEntities = CursorUtils.readOrDefaultFromSource(heartRateEntities, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                Logger.debug("HeartRateUtil", "get HeartRate : " + range[0] + " - " + range[1]);
                ContentResolver resolver = HeartRateDao.this.resolver;
                // Samples come back in descending timestamp order, newest first.
                Cursor cursor = resolver.query(tableUri,
                        null,
                        "timestamp between ? and ?",
                        new String[]{"" + range[0], "" + range[1]},
                        "timestamp desc");

                return cursor;
            }
        }, new RowReader<List<HeartRateEntity>>() {
            @Override
            public List<HeartRateEntity> onRead(@NonNull Cursor cursor, List<HeartRateEntity> targetObj) {

                while (cursor.moveToNext()) {
                    HeartRateEntity heartRateEntity = new HeartRateEntity();
                    fillHeartRate(cursor, heartRateEntity);
                    targetObj.add(heartRateEntity);
                }

                return targetObj;
            }
        });

        return heartRateEntities;
    }

    public void toContentValues(ContentValues contentValues, HeartRateEntity heartRateEntity) {
        // getTimes supplies the heart_rate column, and fillHeartRate reads it back through
        // setTimes.
        contentValues.put("heart_rate", heartRateEntity.getTimes());
        contentValues.put("timestamp", heartRateEntity.getHappenDate());
    }

    public void fillHeartRate(Cursor cursor, HeartRateEntity heartRateEntity) {
        // The timestamp is read with getLong, matching how it is written from getHappenDate.
        heartRateEntity.setHappenDate(cursor.getLong(cursor.getColumnIndex("timestamp")));
        heartRateEntity.setTimes(cursor.getInt(cursor.getColumnIndex("heart_rate")));
    }
}
