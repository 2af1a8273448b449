/*
 * Stores and reads one user's activity records through a content resolver, using a table URI built
 * from the user id. Saving sorts the incoming list by end time, deletes stored rows whose start
 * time lies between the first and last sorted entries, and then inserts each entity as its own
 * row. Queries return either every activity whose end time falls within one day's bounds, newest
 * first, or the single latest activity. toContentValues and fillActivity are the write and read
 * halves of the one column mapping that both paths share.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityDao extends BaseDao {

    /**
     * Log tag used when printing the day range that queryActivitiesByDate looks up.
     */
    private final String logTag = "ActivityUtil";

    private Uri tableUri;

    public ActivityDao(Context context, String userId) {
        super(context, userId);
        // Every query, insert and delete in this class targets this per-user URI, which only the
        // constructor sets.
        tableUri = StorageUri.buildUserUri("table_activity", userId);
    }

    // Deletes stored activities whose start time lies between the first and last entry of the sorted list.
    private void deleteByTimeRange(List<ActivityEntity> activityEntities) {
        if (activityEntities == null || activityEntities.size() == 0) {
            return;
        }

        // The sort reorders the caller's own list in place, so after saveActivities returns the
        // list is in ascending end-timestamp order. Entries with equal end times keep their
        // relative order because Collections.sort is stable.
        Collections.sort(activityEntities, new Comparator<ActivityEntity>() {
            @Override
            public int compare(ActivityEntity lhs, ActivityEntity rhs) {
                return compareByEnd(lhs, rhs);
            }

            public int compareByEnd(ActivityEntity lhs, ActivityEntity rhs) {
                if (lhs.getEndTimestampInSecond() > rhs.getEndTimestampInSecond()) {
                    return 1;
                } else if (lhs.getEndTimestampInSecond() == rhs.getEndTimestampInSecond()) {
                    return 0;
                } else
                    return -1;
            }
        });

        long[] queryTimeRange = new long[2];
        // The bounds are the start timestamps of the first and last entries in end-time order.
        queryTimeRange[0] = activityEntities.get(0).getStartTimestampInSecond();
        queryTimeRange[1] = activityEntities.get(activityEntities.size() - 1).getStartTimestampInSecond();

        // SQL between includes both ends, so rows starting exactly on either bound are removed
        // too; the bounds are passed as decimal strings.
        resolver.delete(tableUri, "start_timestamp between ? and ?", new String[]{"" + queryTimeRange[0], "" + queryTimeRange[1]});
    }

    /**
     * The delete has to run before the inserts, or the new rows would fall inside the deleted
     * range and be removed with the old ones. Null or empty input changes nothing. Each entity is
     * written with its own insert call rather than one bulk call.
     */
    public void saveActivities(final List<ActivityEntity> activityEntities) {
        if (activityEntities == null || activityEntities.size() == 0) {
            return;
        }

        deleteByTimeRange(activityEntities);

        ContentResolver resolver = this.resolver;
        for (ActivityEntity activityEntity : activityEntities) {
            ContentValues contentValues = new ContentValues();
            toContentValues(contentValues, activityEntity);
            resolver.insert(tableUri, contentValues);
        }
    }

    /**
     * Returns a new empty list when date is null or empty, otherwise the list from
     * CursorUtils.readOrDefaultFromSource, with that empty list as the default. Rows are matched
     * on end timestamp, so an activity that started before the day's lower bound but ended within
     * the bounds is included.
     */
    public List<ActivityEntity> queryActivitiesByDate(final String date) {
        List<ActivityEntity> activityEntities = new ArrayList<ActivityEntity>();
        if (TextUtils.isEmpty(date)) {
            return activityEntities;
        }
        activityEntities = CursorUtils.readOrDefaultFromSource(activityEntities, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // TimeUtil.getDayBounds supplies the two-element range whose values become the
                // inclusive between bounds.
                long[] timeRange = TimeUtil.getDayBounds(date);

                Logger.debug(logTag, "get activities: " + timeRange[0] + "-" + timeRange[1]);

                // The descending sort on end timestamp puts the most recently finished activity
                // first in the list.
                return resolver.query(tableUri, null,
                        "end_timestamp between ? and ?",
                        new String[]{"" + timeRange[0], "" + timeRange[1]},
                        "end_timestamp desc");
            }
        }, new RowReader<List<ActivityEntity>>() {
            @Override
            public List<ActivityEntity> onRead(@NonNull Cursor cursor, List<ActivityEntity> activityEntities) {
                // Each remaining row becomes a new entity appended to the passed-in list.
                while (cursor.moveToNext()) {
                    ActivityEntity activityEntity = new ActivityEntity();
                    fillActivity(cursor, activityEntity);
                    activityEntities.add(activityEntity);
                }
                return activityEntities;
            }
        });

        return activityEntities;
    }

    /**
     * Returns a fresh ActivityEntity filled from the row with the largest end timestamp. If the
     * table has no rows, the reader returns that entity without setting any fields.
     */
    public ActivityEntity queryLatestActivity() {
        return CursorUtils.readOrDefaultFromSource(new ActivityEntity(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The limit clause is appended to the sort-order argument, so at most one row
                // comes back.
                return resolver.query(tableUri, null, null, null,
                        "end_timestamp desc limit 1");
            }
        }, new RowReader<ActivityEntity>() {
            @Override
            public ActivityEntity onRead(@NonNull Cursor cursor, ActivityEntity activityEntity) {
                if (cursor.moveToNext()) {
                    fillActivity(cursor, activityEntity);
                }
                return activityEntity;
            }
        });
    }

    /**
     * Copies one cursor row into the entity, so the cursor must already sit on a row. Columns are
     * looked up by name on every call, so the table's column order does not matter.
     */
    public void fillActivity(Cursor cursor, ActivityEntity activityEntity) {
        activityEntity.setStartTimestampInSecond(cursor.getLong(cursor.getColumnIndex("start_timestamp")));
        activityEntity.setEndTimestampInSecond(cursor.getLong(cursor.getColumnIndex("end_timestamp")));

        activityEntity.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
        activityEntity.setCalorieInSmallCal(cursor.getInt(cursor.getColumnIndex("calorie")));
        activityEntity.setStepCount(cursor.getInt(cursor.getColumnIndex("step_count")));
        activityEntity.setDistanceInMeter(cursor.getInt(cursor.getColumnIndex("distance")));

        activityEntity.setDsTimesInSecond(cursor.getInt(cursor.getColumnIndex("deep_sleep_time")));
        activityEntity.setLsTimesInSecond(cursor.getInt(cursor.getColumnIndex("shallow_sleep_time")));
        activityEntity.setWakeTimesInSecond(cursor.getInt(cursor.getColumnIndex("wake_time")));
        activityEntity.setWakeNum(cursor.getInt(cursor.getColumnIndex("wake_count")));
        activityEntity.setLocusInfo(cursor.getString(cursor.getColumnIndex("locus")));
        activityEntity.setGraphValue(cursor.getString(cursor.getColumnIndex("graph_value")));
        activityEntity.setRunDetailUrl(cursor.getString(cursor.getColumnIndex("run_detail_url")));
        activityEntity.setW4LapSpeed(cursor.getString(cursor.getColumnIndex("w4lapspeed")));

        activityEntity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        // hasExtension is asked of the entity after the fields above are set, and the label_
        // extension columns are read only when it returns true.
        if (activityEntity.hasExtension()) {
            activityEntity.setFloors(cursor.getInt(cursor.getColumnIndex("label_floors")));

            activityEntity.getExtension().setMaxHeartRate(cursor.getInt(cursor.getColumnIndex("label_max_heart")));
            activityEntity.getExtension().setTypeCount(cursor.getInt(cursor.getColumnIndex("label_type_count")));
            activityEntity.getExtension().setGroupCount(cursor.getInt(cursor.getColumnIndex("label_group_count")));
            int trainingTime = cursor.getInt(cursor.getColumnIndex("label_training_time"));
            activityEntity.getExtension().setTrainingTime(trainingTime);
            // With an extension, sport duration is the stored training time rather than the span
            // from start to end.
            activityEntity.setSportDurationInSecond(trainingTime);
        } else {
            // Without one, duration is end minus start, cast to int: for example, start 1000 and
            // end 1600 give 600 seconds.
            activityEntity.setSportDurationInSecond((int) (activityEntity.getEndTimestampInSecond() - activityEntity.getStartTimestampInSecond()));
        }

        // The swim buffers and the version are read whether or not the entity has an extension.
        activityEntity.setSwimSummaryBuffer(cursor.getString(cursor.getColumnIndex("label_swim_summary")));
        activityEntity.setSwimLapsBuffer(cursor.getString(cursor.getColumnIndex("label_swim_lap")));
        // The cast to byte keeps only the low eight bits of the stored integer.
        activityEntity.setVersion((byte) cursor.getInt(cursor.getColumnIndex("label_version")));
    }

    /**
     * Numeric fields and both timestamps are always put. String fields are put only when
     * non-empty, so a null or empty value leaves that column out of the row. Extension columns are
     * written only when hasExtension is true.
     */
    public void toContentValues(ContentValues contentValues, ActivityEntity activityEntity) {
        contentValues.put("mode", activityEntity.getMode());
        contentValues.put("calorie", activityEntity.getCalorieInSmallCal());

        contentValues.put("distance", activityEntity.getDistanceInMeter());
        contentValues.put("step_count", activityEntity.getStepCount());

        contentValues.put("deep_sleep_time", activityEntity.getDsTimesInSecond());
        contentValues.put("shallow_sleep_time", activityEntity.getLsTimesInSecond());

        contentValues.put("wake_time", activityEntity.getWakeTimesInSecond());
        contentValues.put("wake_count", activityEntity.getWakeNum());

        contentValues.put("start_timestamp", activityEntity.getStartTimestampInSecond());
        contentValues.put("end_timestamp", activityEntity.getEndTimestampInSecond());

        if (!TextUtils.isEmpty(activityEntity.getUuid())) {
            contentValues.put("uuid", activityEntity.getUuid());
        }

        if (!TextUtils.isEmpty(activityEntity.getLocusInfo())) {
            contentValues.put("locus", activityEntity.getLocusInfo());
        }
        if (!TextUtils.isEmpty(activityEntity.getGraphValue())) {
            contentValues.put("graph_value", activityEntity.getGraphValue());
        }

        if (!TextUtils.isEmpty(activityEntity.getRunDetailUrl())) {
            contentValues.put("run_detail_url", activityEntity.getRunDetailUrl());
        }

        if (!TextUtils.isEmpty(activityEntity.getW4LapSpeed())) {
            contentValues.put("w4lapspeed", activityEntity.getW4LapSpeed());
        }

        if (activityEntity.hasExtension()) {
            contentValues.put("label_floors", activityEntity.getFloors());

            contentValues.put("label_max_heart", activityEntity.getExtension().getMaxHeartRate());

            contentValues.put("label_type_count", activityEntity.getExtension().getTypeCount());
            contentValues.put("label_group_count", activityEntity.getExtension().getGroupCount());

            contentValues.put("label_training_time", activityEntity.getExtension().getTrainingTime());
        }

        if (!TextUtils.isEmpty(activityEntity.getSwimSummaryBuffer())) {
            contentValues.put("label_swim_summary", activityEntity.getSwimSummaryBuffer());
        }
        if (!TextUtils.isEmpty(activityEntity.getSwimLapsBuffer())) {
            contentValues.put("label_swim_lap", activityEntity.getSwimLapsBuffer());
        }

        contentValues.put("label_version", activityEntity.getVersion());

    }

}
