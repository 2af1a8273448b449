/*
 * Stores a user's exercise targets, each valid over a date range, in one table. saveAll replaces
 * the whole table with a sorted list, and loadForDate finds the target whose range covers a given
 * day. fillValues and readEntity map the same four columns in both directions.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.statistics.TargetValueEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.Collections;
import java.util.List;

/**
 * 运动目标存储助手
 */
public class MotionTargetStore extends BaseDao {
    private Uri tableUri;

    public MotionTargetStore(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_motion_target", userId);
    }

    private void fillValues(ContentValues values, TargetValueEntity entity) {
        values.put("happen_start_date", entity.getStartDate());
        values.put("happen_end_date", entity.getEndDate());
        values.put("target_value", entity.getTargetValue());
        values.put("type", entity.getTargetType());
    }

    private void readEntity(Cursor cursor, TargetValueEntity entity) {
        entity.setStartDate(cursor.getString(cursor.getColumnIndex("happen_start_date")));
        entity.setEndDate(cursor.getString(cursor.getColumnIndex("happen_end_date")));
        entity.setTargetValue(cursor.getInt(cursor.getColumnIndex("target_value")));
        entity.setTargetType(cursor.getInt(cursor.getColumnIndex("type")));
    }

    /**
     * An empty list returns before the delete, so existing targets stay. Otherwise the caller's
     * list is sorted in place by the entity's natural order, every row in the table is removed,
     * and the list is written back in a single bulkInsert.
     */
    public void saveAll(List<TargetValueEntity> result) {
        if (result.size() == 0) {
            return; //如果为空则不保存
        }
        ContentResolver resolver = this.resolver;
        Collections.sort(result);
        //先全部清空
        resolver.delete(tableUri, null, null);
        ContentValues[] batchContents = new ContentValues[result.size()];
        int count = 0;
        for (TargetValueEntity task : result) {
            ContentValues targetValues = new ContentValues();
            fillValues(targetValues, task);
            batchContents[count] = targetValues;
            count++;
        }
        resolver.bulkInsert(tableUri, batchContents);
    }

    /**
     * Matches a range whose start is on or before the date and whose end is strictly after it. A
     * target whose end date equals the queried day therefore does not match.
     */
    public TargetValueEntity loadForDate(final String date) {
        TargetValueEntity defaultValue = new TargetValueEntity();
        return CursorUtils.readOrDefaultFromSource(defaultValue, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri,
                    null,
                    "happen_start_date <= date(?) and happen_end_date > date(?)",
                    new String[]{date, date},
                    null);
            }
        }, new RowReader<TargetValueEntity>() {
            @Override
            public TargetValueEntity onRead(@NonNull Cursor cursor, TargetValueEntity defaultValue) {
                // Only the first matching row is read into the default object; with no match, an
                // empty TargetValueEntity is returned.
                TargetValueEntity result = defaultValue;
                if (cursor.moveToNext()) {
                    readEntity(cursor, result);
                }
                return result;
            }
        });
    }
}
