/*
 * Keeps one on/off state per integer call type in a content-provider table, with 1 meaning on and
 * 0 off. The constructor seeds the table before any other call runs, because updateSwitchState
 * only updates existing rows and never inserts. Every read goes through
 * CursorUtils.readOrDefaultFromSource, which pairs a CursorSource that runs the query with a
 * RowReader that turns the cursor into the result. The first argument of each read is the default
 * value handed to that reader.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

public class CrankCallSwitchDao {
    private final String logTag = "CrankCallSwitchStateUtil";
    private ContentResolver resolver;
    private Uri tableUri;

    public CrankCallSwitchDao(Context context) {
        resolver = context.getContentResolver();
        // ensureDefaultRows rebuilds this Uri locally from the same table name, so both must name
        // the same table or seeding and later queries would touch different tables.
        tableUri = StorageUri.buildRootUri("table_crank_call_switch_state");
        // Seeding runs on the constructing thread, so creating this object already queries the
        // provider and may insert rows.
        ensureDefaultRows();
    }

    /**
     * Ensure there is data in the table.
     * If the table has no rows, insert 4 default rows (types 1 to 4) with the switch off.
     */
    public void ensureDefaultRows() {
        // These locals are captured by the anonymous CursorSource below; tableUri is rebuilt here
        // from the same table name as the field.
        final ContentResolver resolver = this.resolver;
        final Uri tableUri = StorageUri.buildRootUri("table_crank_call_switch_state");

        // Seeding is skipped when the table already has rows. If the query fails, the flag stays
        // false and the defaults are inserted.
        boolean tableHasData = CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri, null, null, null, null);
            }
        }, new RowReader() {

            @Override
            public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
                // The default is cast only to fit the helper's signature; hasRows ignores it and
                // answers from the row count alone.
                return hasRows(cursor, (Boolean) defaultValue);
            }

            public Boolean hasRows(@NonNull Cursor cursor, Boolean aBoolean) {
                return cursor.getCount() > 0;
            }
        });

        if (tableHasData) {
            return;
        }

        try {
            ContentValues[] contentValues = new ContentValues[4];

            for (int i = 0; i < contentValues.length; i++) {
                ContentValues values = new ContentValues();
                values.put("crank_call_type", i + 1);
                values.put("crank_call_switch_state", 0);
                contentValues[i] = values;
            }
            // All four rows go in one bulkInsert call. Any exception is printed and swallowed, so
            // the constructor still finishes, the table stays empty, and isSwitchOn for types 1 to
            // 4 returns its default.
            resolver.bulkInsert(tableUri, contentValues);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Update switch state by type
     */
    public void updateSwitchState(int data, int flag) {
        ContentResolver resolver = this.resolver;
        try {
            ContentValues values = new ContentValues();
            values.put("crank_call_switch_state", flag);
            // data is the type and flag the new state; the type becomes a selection argument
            // through concatenation, e.g. data 3 becomes "3". A type with no row updates nothing.
            resolver.update(tableUri, values, "crank_call_type = ?", new String[]{"" + data});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Get all switch states
     */
    public List<IncomingCallSwitchEntity> getAllSwitchStates() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<IncomingCallSwitchEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri, null, null, null, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
               // readAll appends to the list handed in as the default value, so an empty table
               // gives an empty list.
               return readAll(cursor, (ArrayList<IncomingCallSwitchEntity>) defaultValue);
            }

            public ArrayList<IncomingCallSwitchEntity> readAll(@NonNull Cursor cursor, ArrayList<IncomingCallSwitchEntity> switchList) {
                IncomingCallSwitchEntity dbEntity = null;
                while (cursor.moveToNext()) {
                    dbEntity = new IncomingCallSwitchEntity();
                    // fillSwitchEntity finds columns by name, so the null projection above, which
                    // returns every column, keeps both needed columns available.
                    fillSwitchEntity(cursor, dbEntity);
                    switchList.add(dbEntity);
                }
                return switchList;
            }
        });
    }

    /**
     * Gets the on and off states of the switch according to the state type
     *
     * @return true The switch is on false The switch is off
     */
    public boolean isSwitchOn(final int type) {
        // type 5 is always reported as off
        if (type == 5) {
            return false;
        }

        return CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // Only the state column is projected, so index 0 in readSwitchOn is that column.
                return resolver.query(tableUri, new String[]{"crank_call_switch_state"},
                        "crank_call_type = ?", new String[]{"" + type}, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
                return readSwitchOn(cursor, (Boolean) defaultValue);
            }

            public Boolean readSwitchOn(@NonNull Cursor cursor, Boolean defaultValue) {
                Boolean on = defaultValue;
                if (cursor.moveToFirst()) {
                    // Only a stored 1 counts as on; 0 or any other number reads as off. If one
                    // type has several rows, only the first is used.
                    on = cursor.getInt(0) == 1;
                }
                return on;
            }
        });
    }

    /**
     * Maps the cursor's current row by column name; the cursor must contain both columns, since
     * getColumnIndex gives -1 for a missing one.
     */
    public void fillSwitchEntity(Cursor cursor, IncomingCallSwitchEntity entity) {
        entity.setType(cursor.getInt(cursor.getColumnIndex("crank_call_type")));
        entity.setState(cursor.getInt(cursor.getColumnIndex("crank_call_switch_state")));
    }
}
