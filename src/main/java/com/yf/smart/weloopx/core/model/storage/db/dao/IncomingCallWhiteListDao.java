/*
 * Whitelist counterpart of the blacklist table, using the same three columns. It offers an
 * exact-match lookup by number, deletion by number and an insert that checks nothing first, and
 * both writes print exceptions rather than throwing them.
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
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

public class IncomingCallWhiteListDao {
    private final String logTag = "IncomingCallWhiteListDao";
    private ContentResolver resolver;
    private Uri tableUri;

    public IncomingCallWhiteListDao(Context context) {
        resolver = context.getContentResolver();
        tableUri = StorageUri.buildRootUri("table_incoming_call_white_list");
    }

    /**
     * Determine whether the phone number is in the whitelist
     */
    public boolean isWhitelisted(final String phoneNumber) {
        return CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The number must equal the stored text exactly; the null projection returns every
                // column, although only the row count is used.
                return resolver.query(tableUri, null,
                        "firewall_phone_num = ?", new String[]{phoneNumber}, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
                return hasRows(cursor, (Boolean) defaultValue);
            }

            public Boolean hasRows(@NonNull Cursor cursor, Boolean defaultValue) {
                // Any count above zero gives true, including for a number saved more than once.
                return cursor.getCount() > 0;
            }
        });
    }

    public void deleteByPhoneNum(String phoneNum) {
        ContentResolver resolver = this.resolver;
        try {
            // Removes every row with this number, so duplicates from repeated saveWhitelisted
            // calls all go at once; a null argument becomes the text "null".
            resolver.delete(tableUri, "firewall_phone_num = ?", new String[]{"" + phoneNum});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //Save incoming call records to whitelist
    public void saveWhitelisted(IncomingCallRecordEntity phoneCallRecord) {
        ContentResolver resolver = this.resolver;
        try {
            ContentValues values = new ContentValues();
            fillValues(values, phoneCallRecord);
            // The insert does not check for an existing entry. Any failure is passed to ThrowableExtension.printStackTrace and
            // not reported to the caller.
            resolver.insert(tableUri, values);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only number, name and area are stored; the rest of the entity is dropped, and nothing in
     * this class maps rows back to entities.
     */
    public void fillValues(ContentValues values, IncomingCallRecordEntity entity) {
        values.put("firewall_phone_num", entity.getPhoneNum());
        values.put("firewall_phone_name", entity.getPhoneName());
        values.put("firewall_belong_area", entity.getBelongArea());
    }
}
