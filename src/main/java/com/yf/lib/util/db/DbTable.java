/*
 * Schema steps for one table, which DbHelper runs when the database is created or upgraded.
 */
package com.yf.lib.util.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbTable {
    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
