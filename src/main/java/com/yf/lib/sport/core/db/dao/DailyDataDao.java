/*
 * Stores the context, content resolver and person key for daily-data access, obtained in the same
 * way as the other DAOs; it defines no queries.
 */
package com.yf.lib.sport.core.db.dao;

import android.content.ContentResolver;
import android.content.Context;

public class DailyDataDao {
    private final String TAG = "DailyDataDao";
    private Context context;
    private ContentResolver resolver;
    private String userKey;

    public DailyDataDao(Context context, String personKey) {
        this.context = context;
        this.userKey = personKey;
        resolver = context.getContentResolver();
    }
}
