/*
 * Opens the sport SQLite database through the DbHelper base at schema version 3, with
 * SportDbSchema as its only table set; the file name is the given name plus ".db", so DBName gives
 * yf_sport.db.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.util.db.DbHelper;
import com.yf.lib.util.db.DbTable;

public class SportDbHelper extends DbHelper {
    public static final String DBName = "yf_sport";

    public SportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name + ".db", factory, VERSION);
    }

    @Override
    protected DbTable[] onAddTables() {
        return new DbTable[]{
                new SportDbSchema()
        };
    }

    /**
     * SportDbSchema.upgradeStep has one case for each step below this value, moving version 1 to 2
     * and 2 to 3.
     */
    private static final int VERSION = 3;
}
