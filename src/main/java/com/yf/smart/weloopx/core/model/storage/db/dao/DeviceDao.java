/*
 * Stores known devices as rows of address (column mid) and name, with one row per address when
 * written through saveDevice. saveDevice first checks for a row with the address and then either
 * updates or inserts it, so saving the same address with a new name renames the device instead of
 * adding a row. getAllDevices maps every row back to a DeviceEntity.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.device.DeviceEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

    private final String logTag = "DeviceDBUtil";
    private Context context;
    private ContentResolver resolver;
    private Uri deviceUri;

    public DeviceDao(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        // Built by appending the table name to StorageUri.rootUri; every read and write in this
        // class goes through this Uri.
        deviceUri = Uri.parse(StorageUri.rootUri + "table_device");
    }

    /**
     * @param address device address
     * @param name    device name
     */
    public void saveDevice(final String address, String name) {
        // An existing row with this address is updated. If the query fails, the flag stays false
        // and a new row is inserted.
        boolean deviceExists = CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // Only mid is projected, because the reader below needs just the row count.
                return resolver.query(deviceUri, new String[]{"mid"},
                        "mid=?", new String[]{address}, null);
            }
        }, new RowReader() {

            @Override
            public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
                return hasRows(cursor, (Boolean) defaultValue);
            }

            public Boolean hasRows(@NonNull Cursor cursor, Boolean aBoolean) {
                return cursor.getCount() > 0;
            }
        });

        // Both branches use the same values; on update, mid is rewritten with the value it already
        // has, so only name actually changes.
        ContentValues values = new ContentValues();
        values.put("mid", address);
        values.put("name", name);
        // The existence check and this write are separate resolver calls with no transaction
        // around them. Neither call is inside a try, so provider exceptions reach the caller.
        if (deviceExists) {
            resolver.update(deviceUri, values, "mid=?", new String[]{address});
        } else {
            resolver.insert(deviceUri, values);
        }
    }

    /**
     * Get all devices
     */
    public List<DeviceEntity> getAllDevices() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<DeviceEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(deviceUri, new String[]{"mid", "name"}, null, null, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object deviceList) {
               return readAll(cursor, (ArrayList<DeviceEntity>) deviceList);
            }

            public ArrayList<DeviceEntity> readAll(@NonNull Cursor cursor, ArrayList<DeviceEntity> deviceList) {
                DeviceEntity deviceEntity = null;
                while (cursor.moveToNext()) {
                    deviceEntity = new DeviceEntity();
                    // The entity's address is taken from the mid column.
                    deviceEntity.setAddress(cursor.getString(cursor.getColumnIndex("mid")));
                    deviceEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                    deviceList.add(deviceEntity);
                }
                return deviceList;
            }
        });
    }
}
