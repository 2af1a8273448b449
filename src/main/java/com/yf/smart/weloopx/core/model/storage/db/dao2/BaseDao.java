/*
 * Base for these DAOs: keeps the user id and a resolver taken from the context, both visible to
 * subclasses in the package.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.Context;

public class BaseDao {
    String userId;
    ContentResolver resolver;

    public BaseDao(Context context, String userId) {
        this.userId = userId;
        resolver = context.getContentResolver();
    }
}
