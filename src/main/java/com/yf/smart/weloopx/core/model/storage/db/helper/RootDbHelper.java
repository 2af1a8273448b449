/*
 * Helper for the root database: it always opens root.db at schema version 12, ignores the name
 * argument, and builds the schema from a single RootTable.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public class RootDbHelper extends BasicDbHelper {

    /**
     * 数据库版本变动，必须在此处变更
     */
    private static final int VERSION = 12;

    public RootDbHelper(Context context, String name, CursorFactory factory) {
        super(context, "root.db", factory, VERSION, "root");
    }

    @Override
    protected DbTable[] onAddTables() {
        return new DbTable[]{
                new RootTable()
        };
    }

}
