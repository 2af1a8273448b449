/*
 * Holds the per-user URI of the friend table, with package visibility, plus a content resolver,
 * and defines no queries or writes of its own.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.Context;
import android.net.Uri;

import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

public class FriendDao extends BaseDao {

    private final String logTag = "FriendDao";

    Uri tableUri;

    public FriendDao(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_friend", userId);
        resolver = context.getContentResolver();
    }
}
