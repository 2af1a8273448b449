/*
 * Stores and loads per-minute device records for one user through a ContentResolver, against a
 * table URI built from the context and user id. A save sorts the incoming records by timestamp,
 * deletes every stored row between the first and last timestamps, and then bulk-inserts the new
 * rows, so re-saving a range replaces it. A load queries a half-open timestamp range in ascending
 * order and turns each row into an entity with read. Both paths map the same five columns, in read
 * and writeTo.
 */
package com.yf.lib.sport.entities.sport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.core.db.SportDbSchema;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设备分钟表
 */
public class DeviceMinuteDao {

    private final String TAG = "DeviceMinuteDao";
    private Context context;
    private ContentResolver contentResolver;
    /**
     * Both ends are inclusive here, so the delete covers the first and the last timestamp of the
     * saved batch.
     */
    private static final String SQL_BETWEEN_TIMESTAMP_SAVE = "timestamp between ? and ?";
    /**
     * This range is half-open, unlike the save range, so adjacent query windows such as [0,60) and
     * [60,120) never return the same row twice.
     */
    private static final String SQL_BETWEEN_TIMESTAMP_GET = "timestamp >= ? and timestamp < ?";
    private String userId;


    public DeviceMinuteDao(Context context, String userId) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.userId = userId;
    }

    /**
     * The URI is built again on each call from the stored context and userId, so every read and
     * write is scoped to this instance's user.
     */
    public Uri getUri() {
        return SportDbSchema.buildUri(context, "table_w4minute", userId);
    }

    //插入分钟数据
    public void saveDeviceMinuteEntities(List<DeviceMinuteEntity> deviceMinuteEntities) {
        // A null or empty list is only logged and nothing is deleted, so an empty save never
        // clears stored data.
        if (deviceMinuteEntities == null || deviceMinuteEntities.size() == 0) {
            Logger.infoAndRecord(TAG, "saveDeviceMinuteEntities, deviceMinuteEntities is null or size is 0. " +
                    "deviceMinuteEntities = " + deviceMinuteEntities);
            return;
        }

        ContentResolver contentResolver = this.contentResolver;
        // The caller's list is sorted in place, so the caller sees the new order afterwards.
        // Explicit comparisons are used instead of subtracting the long timestamps, which keeps
        // the int result from overflowing.
        Collections.sort(deviceMinuteEntities, new Comparator<DeviceMinuteEntity>() {
            @Override
            public int compare(DeviceMinuteEntity o1, DeviceMinuteEntity o2) {
                return o1.getTimestamp() > o2.getTimestamp() ? 1 : (o1.getTimestamp() == o2.getTimestamp() ? 0 : -1);
            }
        });
        // After sorting, the first and last elements bound the batch. For timestamps 120, 60 and
        // 180, the delete removes every stored row from 60 to 180, including a row at 90 that is
        // not in the new batch.
        long startSeconds = deviceMinuteEntities.get(0).getTimestamp();
        long endSeconds = deviceMinuteEntities.get(deviceMinuteEntities.size() - 1).getTimestamp();

        Logger.infoAndRecord(TAG, "saveDeviceMinuteEntities startSeconds=" + startSeconds + " - endSeconds=" + endSeconds);
        // Deleting before inserting means rewriting the same minutes replaces them instead of
        // adding duplicates.
        contentResolver.delete(getUri(), SQL_BETWEEN_TIMESTAMP_SAVE, new String[]{startSeconds + "", endSeconds + ""});

        ContentValues[] contentValueses = new ContentValues[deviceMinuteEntities.size()];
        for (int i = 0; i < deviceMinuteEntities.size(); i++) {
            ContentValues contentValues = new ContentValues();
            writeTo(contentValues, deviceMinuteEntities.get(i));
            contentValueses[i] = contentValues;
        }
        contentResolver.bulkInsert(getUri(), contentValueses);


    }

    //根据UTC时间查询设备分钟数据列表
    public List<DeviceMinuteEntity> getDeviceMinuteEntities(final long startSeconds, final long endSeconds) {
        // The RowReader appends one entity per cursor row to the list it receives and returns that
        // list. With start 0 and end 60, a row at 60 is left out.
        return CursorUtils.readOrDefaultFromSource(new ArrayList<>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return contentResolver.query(getUri(), null, SQL_BETWEEN_TIMESTAMP_GET,
                        new String[]{startSeconds + "", endSeconds + ""}, "timestamp asc");
            }
        }, new RowReader<ArrayList<DeviceMinuteEntity>>() {
            @Override
            public ArrayList<DeviceMinuteEntity> onRead(@NonNull Cursor cursor, ArrayList<DeviceMinuteEntity> t) {
                while (cursor.moveToNext()) {
                    DeviceMinuteEntity deviceMinuteEntity = new DeviceMinuteEntity();
                    read(cursor, deviceMinuteEntity);
                    t.add(deviceMinuteEntity);
                }
                return t;
            }
        });
    }


    /**
     * Only five columns are read. logicDay and both timezone fields keep their defaults, and the
     * lap list stays null.
     */
    public void read(Cursor cursor, DeviceMinuteEntity deviceMinuteEntity) {
        deviceMinuteEntity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        deviceMinuteEntity.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        deviceMinuteEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        deviceMinuteEntity.setEnerge(cursor.getInt(cursor.getColumnIndex("energe")));
        deviceMinuteEntity.setStep(cursor.getInt(cursor.getColumnIndex("step")));
    }

    /**
     * These are the same five columns that read consumes, so a column added here must also be
     * added there.
     */
    public void writeTo(ContentValues contentValues, DeviceMinuteEntity deviceMinuteEntity) {
        contentValues.put("calorie", deviceMinuteEntity.getCalorie());
        contentValues.put("distance", deviceMinuteEntity.getDistance());
        contentValues.put("timestamp", deviceMinuteEntity.getTimestamp());
        contentValues.put("energe", deviceMinuteEntity.getEnerge());
        contentValues.put("step", deviceMinuteEntity.getStep());
    }
}
