/*
 * Stores incoming-call records, each found for update and delete by its phone number together with
 * its incoming date. fillValues and fillRecordEntity are the two directions of one column mapping
 * shared by every write and read, so a new column must be added to both. saveRecord inserts, the
 * two list methods read newest first, and the update methods change either selected columns or the
 * whole row. updateSignAndHandle is the only write that matches on the number alone, so it changes
 * every record for that number.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallRecordDao {
    private final String logTag = "IncomingCallRecordDao";
    private ContentResolver resolver;
    private Uri tableUri;

    public IncomingCallRecordDao(Context context) {
        resolver = context.getContentResolver();
        tableUri = StorageUri.buildRootUri("table_incoming_call_firewall");
    }

    /**
     * Preservation of incoming call records
     */
    public void saveRecord(IncomingCallRecordEntity record) {
        // A null record is ignored. Unlike the other writes, the insert below is not inside a try,
        // so provider exceptions reach the caller.
        if (record == null) {
            return;
        }
        Logger.info("IncomingCallRecordDao", " 保存来电记录");
        ContentValues values = new ContentValues();
        ContentResolver resolver = this.resolver;
        fillValues(values, record);
        resolver.insert(tableUri, values);
    }

    /**
     * Get all records
     */
    public List<IncomingCallRecordEntity> getAllRecords() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<IncomingCallRecordEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // Sorted by incoming date with the newest first; SQL keywords are
                // case-insensitive, so Desc works the same as desc.
                return resolver.query(tableUri, null, null, null, "firewall_incoming_date Desc");
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object records) {
              // readAll appends to the list handed in as the default value, so an empty table
              // gives an empty list.
              return readAll(cursor, (ArrayList<IncomingCallRecordEntity>) records);
            }

            public ArrayList<IncomingCallRecordEntity> readAll(@NonNull Cursor cursor, ArrayList<IncomingCallRecordEntity> records) {
                IncomingCallRecordEntity dbEntity = null;
                while (cursor.moveToNext()) {
                    dbEntity = new IncomingCallRecordEntity();
                    // fillRecordEntity reads by column name, so the null projection, which returns
                    // every column, keeps all eight available.
                    fillRecordEntity(cursor, dbEntity);
                    records.add(dbEntity);
                }
                return records;
            }
        });
    }

    /**
     * Unhandled incoming calls from the last two days, newest first, at most 30
     */
    public List<IncomingCallRecordEntity> getRecentUnhandledRecords() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<IncomingCallRecordEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The cutoff is recomputed each time the query runs, so the window always ends at
                // the current time.
                long twoDayBeforeNowTimeStamp = TimeUtil.getMillisDaysAgo(2);
                Logger.info(logTag, " twoDayBeforeNowTimeStamp " + twoDayBeforeNowTimeStamp);
                // Only rows with firewall_is_handle 0 and a date at or after the cutoff qualify.
                // The limit travels inside the sort-order string, so it takes effect only when the
                // provider places that string at the end of its query.
                return resolver.query(tableUri, null,
                        "firewall_is_handle = 0 and firewall_incoming_date >= ?",
                        new String[]{"" + twoDayBeforeNowTimeStamp}, "firewall_incoming_date desc limit 30");
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object records) {
               return readAll(cursor, (ArrayList<IncomingCallRecordEntity>) records);
            }

            // This is the same row loop as in getAllRecords; per-row changes belong in
            // fillRecordEntity so both readers stay alike.
            public ArrayList<IncomingCallRecordEntity> readAll(@NonNull Cursor cursor, ArrayList<IncomingCallRecordEntity> records) {
                IncomingCallRecordEntity dbEntity = null;
                while (cursor.moveToNext()) {
                    dbEntity = new IncomingCallRecordEntity();
                    fillRecordEntity(cursor, dbEntity);
                    records.add(dbEntity);
                }
                return records;
            }
        });
    }

    /**
     * Update processing status and identification status
     */
    public void updateSignAndHandle(IncomingCallRecordEntity entity) {
        ContentResolver resolver = this.resolver;
        try {
            ContentValues values = new ContentValues();
            values.put("firewall_sign_type", entity.getSignType());
            values.put("firewall_is_handle", entity.getIsHandle());
            // Matches on the number alone, e.g. three stored calls from one number all receive the
            // new sign type and handle flag.
            resolver.update(tableUri, values, "firewall_phone_num = ?", new String[]{"" + entity.getPhoneNum()});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Update call status
     *
     * @return true if at least one row was updated
     */
    public boolean updateConnectedState(String phoneNum, int state, String incomingDate) {
        ContentResolver resolver = this.resolver;
        int row = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("is_connected_phone", state);
            // incomingDate must be the text form of the stored date, e.g. "1234" for a row whose
            // date is 1234. Both the number and the date must match.
            row = resolver.update(tableUri, values, "firewall_phone_num = ? and firewall_incoming_date = ? ", new String[]{phoneNum, incomingDate});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // An exception leaves row at 0, so a failed update also returns false.
        return row > 0;
    }

    /**
     * Update incoming call records
     */
    public void updateRecord(IncomingCallRecordEntity record) {
        ContentResolver resolver = this.resolver;
        try {
            ContentValues values = new ContentValues();
            // All eight columns are rewritten, including the two used to find the row, which keep
            // the same values; every other field of the entity replaces the stored one.
            fillValues(values, record);
            resolver.update(tableUri, values, "firewall_phone_num = ? and firewall_incoming_date = ?",
                    new String[]{"" + record.getPhoneNum(), "" + record.getIncomingDate()});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Delete incoming call records according to phone number and incoming call time
     */
    public void deleteRecord(IncomingCallRecordEntity record) {
        ContentResolver resolver = this.resolver;
        try {
            // Removes every row with exactly this number and date, so duplicates saved by
            // saveRecord are removed together.
            resolver.delete(tableUri, "firewall_phone_num = ? and firewall_incoming_date = ?",
                    new String[]{"" + record.getPhoneNum(), "" + record.getIncomingDate()});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Mirror of fillRecordEntity; each key written here must be a column the provider accepts.
     */
    public void fillValues(ContentValues values, IncomingCallRecordEntity record) {
        values.put("firewall_phone_num", record.getPhoneNum());
        values.put("firewall_phone_name", record.getPhoneName());
        values.put("firewall_belong_area", record.getBelongArea());
        values.put("firewall_incoming_date", record.getIncomingDate());
        values.put("firewall_sign_type", record.getSignType());
        values.put("firewall_sign_state", record.getSignState());
        values.put("firewall_is_handle", record.getIsHandle());
        values.put("is_connected_phone", record.getIsConnectedPhone());
    }

    public void fillRecordEntity(Cursor cursor, IncomingCallRecordEntity dbEntity) {
        dbEntity.setPhoneNum(cursor.getString(cursor.getColumnIndex("firewall_phone_num")));
        dbEntity.setPhoneName(cursor.getString(cursor.getColumnIndex("firewall_phone_name")));
        dbEntity.setBelongArea(cursor.getString(cursor.getColumnIndex("firewall_belong_area")));

        // Number, name and area above are read without a check. getColumnIndex gives -1 for a
        // column missing from the cursor, and each of the five fields below is set only when its
        // index is greater than 0; otherwise the entity keeps its own value.
        int inComingDateIndex = cursor.getColumnIndex("firewall_incoming_date");
        if (inComingDateIndex > 0) {
            dbEntity.setIncomingDate(cursor.getLong(inComingDateIndex));
        }

        int signTypeIndex = cursor.getColumnIndex("firewall_sign_type");
        if (signTypeIndex > 0) {
            dbEntity.setSignType(cursor.getInt(signTypeIndex));
        }

        int signStateIndex = cursor.getColumnIndex("firewall_sign_state");
        if (signStateIndex > 0) {
            dbEntity.setSignState(cursor.getInt(signStateIndex));
        }

        int isHandleIndex = cursor.getColumnIndex("firewall_is_handle");
        if (isHandleIndex > 0) {
            dbEntity.setIsHandle(cursor.getInt(isHandleIndex));
        }

        int isConnectIndex = cursor.getColumnIndex("is_connected_phone");
        if (isConnectIndex > 0) {
            dbEntity.setIsConnectedPhone(cursor.getInt(isConnectIndex));
        }
    }
}
