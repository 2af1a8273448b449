package com.yf.gattlib.c;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Looks phone numbers up in the phone's contacts.
 */
public class ContactUtils {

    /**
     * The display name of the contact with this number; null when there is none or the contacts
     * can't be read.
     */
    public static String getContactName(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is encoded as one path segment, so characters such as '#' or '/' don't change
        // the URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // When several contacts share the number, the first row's name is used.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // No permission to read the contacts, or no contacts provider.
        } finally {
            if (cursor != null) {
                // Closed on every path, including the early return with a name.
                cursor.close();
            }
        }
        return null;
    }
}
