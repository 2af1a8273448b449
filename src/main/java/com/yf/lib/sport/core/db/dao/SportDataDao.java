/*
 * Stores and reads whole activities for one person in table_sport through the content resolver.
 * Each activity's toString text goes into the content column, next to a few separate fields used
 * for filtering. Reads rebuild the entity from that text alone with ActivityEntity.fromJson, so
 * the two formats must match. start_timestamp serves as the replacement key: both replace methods
 * delete rows with the entity's start time before inserting. Lookups pair a CursorSource with a
 * RowReader, and CursorUtils returns the first match or a list.
 */
package com.yf.lib.sport.core.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.sport.core.db.SportDbSchema;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;

import java.util.ArrayList;
import java.util.List;

public class SportDataDao {
    private final String TAG = "SportDataDao";

    private Context context;
    private ContentResolver resolver;
    private String userKey;

    public SportDataDao(Context context, String personKey) {
        this.context = context;
        this.userKey = personKey;
        resolver = context.getContentResolver();
    }

    /**
     * Built on every call from context and userKey, which are fixed at construction.
     */
    private Uri getTableUri() {
        return SportDbSchema.buildUri(context, "table_sport", userKey);
    }

    /**
     * Returns the first row with exactly this start time, submitted or not, or null when none
     * exists. No sort order is given.
     */
    public ActivityEntity findByStartTimestamp(final long startTimestamp) {
        CursorSource source = new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(
                        getTableUri(), null,
                        "start_timestamp = ?",
                        new String[]{startTimestamp + ""}, null);
            }

        };

        RowReader<ActivityEntity> reader = new RowReader<ActivityEntity>() {
            @Override
            public ActivityEntity onRead(@NonNull Cursor cursor, ActivityEntity obj) {
                ActivityEntity entity = null;
                if (cursor.moveToNext()) {
                    entity = fromCursor(cursor);
                }

                return entity;
            }
        };

        return CursorUtils.readFirstOrNull(source, reader);
    }

    /**
     * Returns all rows whose is_submit is 0, earliest start first; a row's flag is whatever value
     * the replace method was given.
     */
    public List<ActivityEntity> listUnsubmitted() {
        CursorSource source = new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(
                        getTableUri(), null,
                        "is_submit=?",
                        new String[]{"0"},
                        "start_timestamp asc"
                );
            }
        };

        RowReader<ArrayList<ActivityEntity>> reader = new RowReader<ArrayList<ActivityEntity>>() {
            @Override
            public ArrayList<ActivityEntity> onRead(@NonNull Cursor cursor, ArrayList<ActivityEntity> obj) {
                while (cursor.moveToNext()) {
                    obj.add(fromCursor(cursor));
                }
                return obj;
            }
        };
        return CursorUtils.readOrDefaultFromSource(new ArrayList<ActivityEntity>(), source, reader);
    }

    /**
     * Like findByStartTimestamp but limited to is_submit 0 rows; the sort has no effect because
     * every matching row has the same start time.
     */
    public ActivityEntity findUnsubmittedByStartTimestamp(final long timestamp) {
        CursorSource source = new CursorSource () {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(getTableUri(), null,
                        "is_submit=? and " + "start_timestamp = ?",
                        new String[]{"0", "" + timestamp},
                        "start_timestamp asc"
                );
            }

        };

        RowReader<ActivityEntity> reader = new RowReader<ActivityEntity>() {
            @Override
            public ActivityEntity onRead(@NonNull Cursor cursor, ActivityEntity obj) {
                ActivityEntity entity = null;
                if (cursor.moveToNext()) {
                    entity = fromCursor(cursor);
                }
                return entity;
            }
        };

        return CursorUtils.readFirstOrNull(source, reader);
    }

    /**
     * A null item does nothing. Deleting by start time first keeps one row per start time. A row
     * with the same uuid but a different start time is not removed, so it conflicts with the
     * unique uuid column on insert.
     */
    public void replaceRecord(ActivityEntity sportItem, boolean is_submit) {
        if (sportItem != null) {
            resolver.delete(getTableUri(), "start_timestamp =?", new String[] {sportItem.getStartTimestampInSecond() + ""});
            ContentValues values = new ContentValues();
            fillValues(values, sportItem);
            // fillValues writes no is_submit, so this argument alone sets the flag.
            values.put("is_submit", is_submit ? 1 : 0);
            resolver.insert(getTableUri(), values);
        }
    }

    /**
     * Runs the same delete-then-insert as replaceRecord, with the same rules for null input and
     * uuid conflicts.
     */
    public void replaceEntity(ActivityEntity sportItem, boolean is_submit) {
        if (sportItem != null) {
            resolver.delete(getTableUri(),
                    "start_timestamp =?",
                    new String[]{sportItem.getStartTimestampInSecond() + ""});
            ContentValues values = new ContentValues();
            fillValues(values, sportItem);
            values.put("is_submit", is_submit ? 1 : 0);
            resolver.insert(getTableUri(), values);
        }
    }

    /**
     * Writes every column except id and is_submit. content is the entity's toString, which
     * fromCursor parses with fromJson, and the entity is also logged at info level.
     */
    public void fillValues(ContentValues values, ActivityEntity entity) {
        Log.i(TAG, "writeTo = " + entity);
        values.put("uuid", entity.getUuid());
        values.put("label_id", entity.getLabelId());
        values.put("device_name", entity.getDeviceName());
        values.put("start_timestamp", entity.getStartTimestampInSecond());
        values.put("end_timestamp", entity.getEndTimestampInSecond());
        values.put("content", entity.toString());
    }

    /**
     * Every column except content is ignored, so uuid, label, device and times come back only as
     * encoded in that text.
     */
    public ActivityEntity fromCursor(Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndex("content"));
        Log.i(TAG, "read = " + content);
        return ActivityEntity.fromJson(content, ActivityEntity.class);
    }
}
