/*
 * Helper for test.db at version 1 with no tables, so onCreate and onUpgrade do nothing; the name
 * argument is ignored.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public class TestDbHelper extends BasicDbHelper {

    /**
     * 数据库版本变动，必须在此处变更
     */
    private static final int VERSION = 1;

    public TestDbHelper(Context context, String name, CursorFactory factory) {
        super(context, "test.db", factory, VERSION, "test");
    }

    @Override
    protected DbTable[] onAddTables() {
        return new DbTable[]{
        };
    }

}
