/*
 * Caches motion summary items per date and per data level for one user. Saving sorts the items by
 * happen date and works out a date span from the first and last items. It then asks
 * StatisticsManager whether statistics for that span are cached, deletes stored rows of the same
 * level in the span, and bulk-inserts the new rows carrying that flag. Querying reads the rows of
 * one level between two dates in ascending date order.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalorieItemDao extends BaseDao {

    private Uri tableUri;

    public CalorieItemDao(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_calorie_item", userId);
    }

    /**
     * Null or empty input returns without touching the table. The incoming list is sorted in
     * place, so the caller sees the new order.
     */
    public void saveMotionItems(List<MotionItemEntity> motionItemEntities, int dataLevel) {
        if (motionItemEntities == null || motionItemEntities.isEmpty()) {
            return;
        }


        // Sized to the list so that bulkInsert receives exactly one values object per item.
        ContentValues[] valuesList = new ContentValues[motionItemEntities.size()];

        ContentResolver resolver = this.resolver;

        Collections.sort(motionItemEntities, new Comparator<MotionItemEntity>() {
            @Override
            public int compare(MotionItemEntity lhs, MotionItemEntity rhs) {
                return compareByHappenDate(lhs, rhs);
            }

            public int compareByHappenDate(MotionItemEntity lhs, MotionItemEntity rhs) {
                // Happen dates are compared as plain strings, so the order is lexical.
                return lhs.getHappenDate().compareTo(rhs.getHappenDate());
            }
        });

        int index = 0;

        MotionItemEntity itemFirst = motionItemEntities.get(0);
        MotionItemEntity itemLast = motionItemEntities.get(motionItemEntities.size() - 1);


        String startDate;
        String endDate;
        // For data level 4 the span is widened to whole months. The first item's date moves to day
        // one of its month and the last item's date to the last day of its month, each formatted
        // as yyyy-MM-dd. For example, an item on the 17th of a 30-day month gives a span from the
        // 1st to the 30th.
        if (dataLevel == 4) {
            startDate = new org.joda.time.DateTime(itemFirst.getHappenDate()).dayOfMonth().withMinimumValue().toString("yyyy-MM-dd");
            endDate = new org.joda.time.DateTime(itemLast.getHappenDate()).dayOfMonth().withMaximumValue().toString("yyyy-MM-dd");
        } else {
            // Other levels use the first and last happen dates exactly as they are.
            startDate = itemFirst.getHappenDate();
            endDate = itemLast.getHappenDate();
        }


        // One answer covers the whole span, so every row inserted in this call gets the same
        // is_effective value.
        boolean isStatisticsCached = StatisticsManager.getInstance().isStatisticsCached(startDate, endDate);
        // Stored items of the same level within the date span are replaced.
        resolver.delete(tableUri, "date(happen_date) between date(?) and date(?) and date_level = ?", new String[]{startDate, endDate, "" + dataLevel});

        ContentValues contentValues;

        for (MotionItemEntity motionItemEntity : motionItemEntities) {
            contentValues = new ContentValues();
            toContentValues(contentValues, motionItemEntity, dataLevel, isStatisticsCached);
            valuesList[index++] = contentValues;
        }

        resolver.bulkInsert(tableUri, valuesList);
    }

    /**
     * Only endDate is checked for emptiness, and an empty one returns an empty list. Both dates
     * pass through SQLite's date() function, and between includes both ends.
     */
    public List<MotionItemEntity> queryMotionItems(final String startDate, final String endDate, final int dataLevel) {
        List<MotionItemEntity> motionItemEntities = new ArrayList<>();
        if (TextUtils.isEmpty(endDate)) {
            return motionItemEntities;
        }

        motionItemEntities = CursorUtils.readOrDefaultFromSource(motionItemEntities, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri, null,
                        "date(happen_date) between date(?) and date(?) and date_level = ?",
                        new String[]{startDate, endDate, "" + dataLevel}, "happen_date asc");
            }
        }, new RowReader<List<MotionItemEntity>>() {
            @Override
            public List<MotionItemEntity> onRead(@NonNull Cursor cursor, List<MotionItemEntity> motionItemEntities) {
                while (cursor.moveToNext()) {
                    MotionItemEntity motionItemEntity = new MotionItemEntity();
                    fillMotionItem(cursor, motionItemEntity);
                    motionItemEntities.add(motionItemEntity);
                }

                return motionItemEntities;
            }
        });

        return motionItemEntities;
    }

    public void toContentValues(ContentValues contentValues, MotionItemEntity motionItemEntity, int dataLevel, boolean isEffective) {
        contentValues.put("happen_date", motionItemEntity.getHappenDate());
        contentValues.put("calorie", motionItemEntity.getCalorie());
        contentValues.put("sport_goal", motionItemEntity.getGoal());
        contentValues.put("distance", motionItemEntity.getDistance());
        contentValues.put("step_count", motionItemEntity.getStepCount());
        contentValues.put("date_level", dataLevel);
        // Stored as 1 or 0; fillMotionItem turns only 1 back into true.
        contentValues.put("is_effective", isEffective ? 1 : 0);
    }

    /**
     * Reads calorie, distance and goal as doubles and step count as an int, so the cursor must
     * already sit on a row.
     */
    public void fillMotionItem(Cursor cursor, MotionItemEntity motionItemEntity) {
        motionItemEntity.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
        motionItemEntity.setCalorie(cursor.getDouble(cursor.getColumnIndex("calorie")));
        motionItemEntity.setStepCount(cursor.getInt(cursor.getColumnIndex("step_count")));
        motionItemEntity.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        motionItemEntity.setGoal(cursor.getDouble(cursor.getColumnIndex("sport_goal")));
        motionItemEntity.setEffective(cursor.getInt(cursor.getColumnIndex("is_effective")) == 1);
    }
}
