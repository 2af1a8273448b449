/*
 * Keeps blocked phone numbers, each with a name and area, in a content-provider table and matches
 * them by exact string equality. isBlacklisted and getAllBlacklisted read through
 * CursorUtils.readOrDefaultFromSource. deleteByPhoneNum and saveBlacklisted write directly and
 * print any exception instead of throwing it. Rows hold only three columns, so fillRecordEntity
 * fills the rest of each entity with fixed sign values.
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
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallBlackListDao {
    private final String logTag = "IncomingCallBlackListDao";
    private ContentResolver resolver;
    private Uri tableUri;

    public IncomingCallBlackListDao(Context context) {
        resolver = context.getContentResolver();
        tableUri = StorageUri.buildRootUri("table_incoming_call_black_list");
    }

    /**
     * Determine whether the phone number is in the blacklist
     */
    public boolean isBlacklisted(final String phoneNumber) {
        Logger.info(logTag," phoneNumber = " + phoneNumber);
        return CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The number is compared verbatim, so the same number stored with different
                // spacing or prefix does not match.
                return resolver.query(tableUri, null,
                        "firewall_phone_num = ?", new String[]{phoneNumber}, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
                return hasRows(cursor, (Boolean) defaultValue);
            }

            public Boolean hasRows(@NonNull Cursor cursor, Boolean defaultValue) {
                // Duplicates from repeated saveBlacklisted calls still give true, since any count
                // above zero does.
                return cursor.getCount() > 0;
            }
        });
    }

    /**
     * Get all numbers in the blacklist
     */
    public List<IncomingCallRecordEntity> getAllBlacklisted() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<IncomingCallRecordEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri, null, null, null, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object list) {
              // readAll appends to the list handed in as the default value, so an empty table
              // gives an empty list.
              return readAll(cursor, (ArrayList<IncomingCallRecordEntity>) list);
            }

            public ArrayList<IncomingCallRecordEntity> readAll(@NonNull Cursor cursor, ArrayList<IncomingCallRecordEntity> list) {
                IncomingCallRecordEntity dbEntity = null;
                while (cursor.moveToNext()) {
                    dbEntity = new IncomingCallRecordEntity();
                    // fillRecordEntity reads by column name, so the null projection above must
                    // keep returning all three stored columns.
                    fillRecordEntity(cursor, dbEntity);
                    list.add(dbEntity);
                }
                return list;
            }
        });
    }

    /**
     * According to the phone number, delete the phone number from the blacklist
     */
    public void deleteByPhoneNum(String phoneNum) {
        ContentResolver resolver = this.resolver;
        try {
            // Every row with this number is removed, duplicates included; a null argument becomes
            // the text "null" through concatenation.
            resolver.delete(tableUri, "firewall_phone_num = ?", new String[]{"" + phoneNum});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //Save incoming call to blacklist record
    public void saveBlacklisted(IncomingCallRecordEntity phoneCallRecord) {
        Logger.warn(logTag, " saveIncomingCallBlackListRecord() ");
        ContentResolver resolver = this.resolver;
        try {
            ContentValues values = new ContentValues();
            fillValues(values, phoneCallRecord);
            // Nothing checks for an existing row, so saving the same number twice stores two rows.
            resolver.insert(tableUri, values);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only number, name and area are written; any other field of the entity is not stored.
     */
    public void fillValues(ContentValues values, IncomingCallRecordEntity entity) {
        values.put("firewall_phone_num", entity.getPhoneNum());
        values.put("firewall_phone_name", entity.getPhoneName());
        values.put("firewall_belong_area", entity.getBelongArea());
    }

    public void fillRecordEntity(Cursor cursor, IncomingCallRecordEntity dbEntity) {
        dbEntity.setPhoneNum(cursor.getString(cursor.getColumnIndex("firewall_phone_num")));
        dbEntity.setPhoneName(cursor.getString(cursor.getColumnIndex("firewall_phone_name")));
        dbEntity.setBelongArea(cursor.getString(cursor.getColumnIndex("firewall_belong_area")));
        // Sign type and state are not stored in this table, so every entity read from it gets the
        // fixed values 6 and 3.
        dbEntity.setSignType(6);
        dbEntity.setSignState(3);
    }
}
