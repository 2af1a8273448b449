/*
 * Holds the per-user URI of the add-friend request table and a content resolver, and defines no
 * queries or writes of its own.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.Context;
import android.net.Uri;

import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

public class ApplyFriendsDao extends BaseDao {

    private final String logTag = "ApplyFriendsDao";

    private Uri tableUri;

    public ApplyFriendsDao(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_apply_add_friend", userId);
        resolver = context.getContentResolver();
    }

}
