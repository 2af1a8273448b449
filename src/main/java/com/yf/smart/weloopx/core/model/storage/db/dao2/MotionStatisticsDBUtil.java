/*
 * Stores one motion statistics summary per date range and date level in a per-user table and reads
 * it back. toValues and fromCursor mirror each other column by column, so a column renamed in one
 * must also be renamed in the other. save replaces any stored rows that fall inside the new
 * result's range at the same level before inserting. queryByDate uses the same filter and returns
 * the first matching row.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsMotionDetailEntity;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

public class MotionStatisticsDBUtil extends BaseDao {

    /**
     * Fixed at construction from userId and used by every operation on this table.
     */
    private Uri tableUri;

    public MotionStatisticsDBUtil(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_motion_statistics", userId);
    }

    /**
     * Column spellings such as "running_times", "swim_Calorie" and "totalCalorie" are exactly the
     * names fromCursor reads, so they must stay identical in both places.
     */
    public void toValues(ContentValues values, MotionStatisticsResult entity) {
        values.put("date_level", entity.getDateLevel());
        values.put("calorie_average", entity.getAvgCalorie());
        values.put("distance_average", entity.getAvgDistance());
        values.put("step_count_average", entity.getAvgStep());
        values.put("standard_rate", entity.getStandardRate());
        values.put("link_relative", entity.getLinkRelative());
        values.put("running_count", entity.getRunningCount());
        values.put("running_times", entity.getRunningTime());
        values.put("running_distance", entity.getRunningDistance());
        values.put("running_speed_average", entity.getRunningSpeedAverage());
        values.put("running_calorie", entity.getRunningCalorie());
        values.put("riding_speed_average", entity.getRidingSpeedAverage());
        values.put("riding_time", entity.getRidingTime());
        values.put("riding_count", entity.getRidingCount());
        values.put("riding_distance", entity.getRidingDistance());
        values.put("riding_calorie", entity.getRidingCalorie());
        values.put("swim_speed_average", entity.getSwimSpeedAverage());
        values.put("swim_time", entity.getSwimTime());
        values.put("swim_count", entity.getSwimCount());
        values.put("swim_distance", entity.getSwimDistance());
        values.put("swim_Calorie", entity.getSwimCalorie());
        values.put("happen_start_date", entity.getStartDate());
        values.put("happen_end_date", entity.getEndDate());
        values.put("standard_days", entity.getStandardDays());
        values.put("totalCalorie", entity.getTotalCalorie());
        values.put("sport_calorie", entity.getSportCalorie());
        values.put("anaerobic_count", entity.getAnaerobicCount());
        values.put("anaerobic_time", entity.getAnaerobicTime());
        values.put("max_high_value", entity.getMaxHighValue());
    }

    /**
     * Every column is read as an int, except "link_relative", which is read as a double, and the
     * two happen dates, which are read as strings.
     */
    public void fromCursor(Cursor cursor, StatisticsMotionDetailEntity result) {
        result.setDateLevel(cursor.getInt(cursor.getColumnIndex("date_level")));
        result.setAvgCalorie(cursor.getInt(cursor.getColumnIndex("calorie_average")));
        result.setAvgDistance(cursor.getInt(cursor.getColumnIndex("distance_average")));
        result.setAvgStep(cursor.getInt(cursor.getColumnIndex("step_count_average")));
        result.setStandardRate(cursor.getInt(cursor.getColumnIndex("standard_rate")));
        result.setLinkRelative(cursor.getDouble(cursor.getColumnIndex("link_relative")));
        result.setRunningCount(cursor.getInt(cursor.getColumnIndex("running_count")));
        result.setRunningTime(cursor.getInt(cursor.getColumnIndex("running_times")));
        result.setRunningDistance(cursor.getInt(cursor.getColumnIndex("running_distance")));
        result.setRunningCalorie(cursor.getInt(cursor.getColumnIndex("running_calorie")));
        result.setRunningSpeedAverage(cursor.getInt(cursor.getColumnIndex("running_speed_average")));
        result.setRidingCount(cursor.getInt(cursor.getColumnIndex("riding_count")));
        result.setRidingTime(cursor.getInt(cursor.getColumnIndex("riding_time")));
        result.setRidingDistance(cursor.getInt(cursor.getColumnIndex("riding_distance")));
        result.setRidingCalorie(cursor.getInt(cursor.getColumnIndex("riding_calorie")));
        result.setRidingSpeedAverage(cursor.getInt(cursor.getColumnIndex("riding_speed_average")));
        result.setSwimCount(cursor.getInt(cursor.getColumnIndex("swim_count")));
        result.setSwimTime(cursor.getInt(cursor.getColumnIndex("swim_time")));
        result.setSwimDistance(cursor.getInt(cursor.getColumnIndex("swim_distance")));
        result.setSwimCalorie(cursor.getInt(cursor.getColumnIndex("swim_Calorie")));
        result.setSwimSpeedAverage(cursor.getInt(cursor.getColumnIndex("swim_speed_average")));
        result.setStandardDays(cursor.getInt(cursor.getColumnIndex("standard_days")));
        result.setTotalCalorie(cursor.getInt(cursor.getColumnIndex("totalCalorie")));
        result.setSportCalorie(cursor.getInt(cursor.getColumnIndex("sport_calorie")));
        result.setHappenStartDate(cursor.getString(cursor.getColumnIndex("happen_start_date")));
        result.setHappenEndDate(cursor.getString(cursor.getColumnIndex("happen_end_date")));
        result.setAnaerobicCount(cursor.getInt(cursor.getColumnIndex("anaerobic_count")));
        result.setAnaerobicTime(cursor.getInt(cursor.getColumnIndex("anaerobic_time")));
        result.setMaxHighValue(cursor.getInt(cursor.getColumnIndex("max_high_value")));
    }


    public void save(final MotionStatisticsResult result) {
        ContentValues values = new ContentValues();

        // Rows at the same level whose start and end both lie within the new result's range are
        // deleted first. For example, saving a week at level 2 removes any stored level-2 row
        // inside that week, so saving the same period twice replaces the row instead of
        // duplicating it. The level is bound as a string.
        resolver.delete(tableUri, "happen_start_date >= date(?) and happen_end_date <= date(?) and date_level = ?", new String[]{result.getStartDate(), result.getEndDate(), result.getDateLevel() + ""});

        toValues(values, result);

        resolver.insert(tableUri, values);

    }

    @SuppressWarnings("unchecked")
    public StatisticsMotionDetailEntity queryByDate(final String startDate, final String endDate, final int dateLevel) {

        // The fresh entity is handed to onRead and filled only if a row matches. When nothing
        // matches, its fields keep their defaults.
        return CursorUtils.readOrDefaultFromSource(new StatisticsMotionDetailEntity(), new CursorSource() {

            @Override
            public Cursor onGetCursor() {
                // The filter is the same as in save's delete, so this finds what save stored for
                // the same range and level. It can also match narrower rows inside the range. No
                // sort order is given, so which row comes first is not defined.
                return resolver.query(tableUri, null, "happen_start_date >= date(?) and happen_end_date <= date(?) and date_level = ?", new String[]{startDate, endDate, dateLevel + ""}, null);
            }
        }, new RowReader() {

            @Override
            public Object onRead(@NonNull Cursor cursor, Object result) {

                StatisticsMotionDetailEntity model = readFirst(cursor, (StatisticsMotionDetailEntity) result);

                return model;
            }

            public StatisticsMotionDetailEntity readFirst(@NonNull Cursor cursor, StatisticsMotionDetailEntity result) {

                // The break limits reading to the first row only.
                while (cursor.moveToNext()) {
                    fromCursor(cursor, result);
                    break;
                }

                return result;
            }
        });

    }

}
