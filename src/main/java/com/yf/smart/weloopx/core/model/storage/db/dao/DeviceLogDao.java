/*
 * Tracks the last upload time of each device in a table of device_id and update_time.
 * saveDeviceIds replaces the whole table with one row per id. Because updateLastUploadTime only
 * updates, a device gets a time only after it has been listed through saveDeviceIds.
 * getLastUploadTime reads the stored seconds back, with 0 as its default, and hasDeviceLog tests
 * whether a row exists for the id.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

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
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

/**
 * 保存设备日志信息
 */
public class DeviceLogDao {
    /**
     * Shared selection for every lookup by device id; its single placeholder takes the id as the
     * argument.
     */
    private static String deviceIdSelection = "device_id = ? ";
    private Context   context;
    private ContentResolver resolver;
    private Uri logUri;

    public DeviceLogDao(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        logUri = Uri.parse(StorageUri.rootUri + "table_device_log");
    }

    /**
     * Save device list
     */
    public void saveDeviceIds(String[] deviceIds) {
        // Clear the previous device list first
        resolver.delete(logUri, null, null);
        // deviceIds must not be null, and the delete above has already run before its length is
        // read. An empty array leaves the table empty.
        ContentValues[] contentValues = new ContentValues[deviceIds.length];
        // A separate counter keeps each ContentValues at the same index as its id in the input
        // array.
        int i = 0;
        for (String deviceId: deviceIds) {
            ContentValues value = new ContentValues();
            value.put("device_id", deviceId);
            contentValues[i] = value;
            i++;
        }
        Logger.info("DeviceLogDao"," save Device list success ,size = " + contentValues.length);
        // 批量插入
        resolver.bulkInsert(logUri, contentValues);
    }

    /**
     * Update last upload time based on device id
     */
    public void updateLastUploadTime(String deviceId) {
        ContentValues value = new ContentValues();
        // Milliseconds are divided by 1000 and truncated to whole seconds, e.g. 5,250 ms is stored
        // as 5.
        value.put("update_time", System.currentTimeMillis() / 1000);
        // result is the number of rows changed; it is 0 when the id was never saved through
        // saveDeviceIds.
        int result = resolver.update(logUri, value, deviceIdSelection, new String[]{deviceId});
        Logger.info("DeviceLogDao"," updateLastUploadTimeInSecond result = " + result);
    }

    /**
     * Get the last upload time according to the device id
     */
    public int getLastUploadTime(final String deviceId) {
        return CursorUtils.readOrDefaultFromSource(0, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(logUri, null, deviceIdSelection,
                        new String[]{deviceId}, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object integer) {
               return readUpdateTime(cursor, (Integer) integer);
            }

            public Integer readUpdateTime(@NonNull Cursor cursor, Integer updateTime) {
                if (cursor.moveToFirst()) {
                    // The seconds value is read as an int; when no row matches, the updateTime
                    // passed in is returned unchanged, which is the 0 default given above.
                    updateTime = cursor.getInt(cursor.getColumnIndex("update_time"));
                }
                return updateTime;
            }
        });
    }

    public boolean hasDeviceLog(final String deviceId) {
        return CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(logUri, null, deviceIdSelection,
                        new String[]{deviceId}, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object aBoolean) {
                return hasRows(cursor, (Boolean) aBoolean);
            }

            public Boolean hasRows(@NonNull Cursor cursor, Boolean hasRecord) {
                // Any count above zero gives true, so an id listed twice in one saveDeviceIds call
                // still counts as present.
                return cursor.getCount() > 0;
            }
        });
    }
}
