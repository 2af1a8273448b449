/*
 * One schema unit: it creates its tables on a new database and migrates them between versions.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbTable {

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
