/*
 * Keeps the context passed to init. Once a user session is supplied, it builds two data-access
 * objects for that session's user id: one for friend requests and one for friends. init must run
 * before setUserModel, because the DAOs are built with the stored context, which is null until
 * init sets it.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;

import com.yf.smart.weloopx.core.model.AppInitManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ApplyFriendsDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.FriendDao;

/**
 * 数据库的model
 *
 * @see AppInitManager
 */
public class DatabaseModelImpl extends AppInitManager {
    private Context context;
    private UserManager session;
    private ApplyFriendsDao dbStore;
    private FriendDao dbCache;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void setUserModel(UserManager session) {
        this.session = session;
        // Calling setUserModel again replaces both DAOs with ones for the new session's user id.
        dbStore = new ApplyFriendsDao(context, session.getUserId());
        dbCache = new FriendDao(context, session.getUserId());
    }

}
