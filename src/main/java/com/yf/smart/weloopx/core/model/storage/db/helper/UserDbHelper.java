/*
 * Helper for a per-name user database at schema version 11: the file name is built as
 * user_<name>.db, so name alice gives user_alice.db, and the schema comes from one
 * AppDatabaseSchema instance.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public class UserDbHelper extends BasicDbHelper {

    /**
     * 数据库版本变动，必须在此处变更
     */
    private static final int VERSION = 11;

    public UserDbHelper(Context context, String name, CursorFactory factory) {
        super(context, "user_" + name + ".db", factory, VERSION, "user");
    }

    @Override
    protected DbTable[] onAddTables() {
        return new DbTable[]{
                new AppDatabaseSchema()
        };
    }

}
