/*
 * Base SQLiteOpenHelper that builds its schema from the DbTable array a subclass returns from
 * onAddTables, running each table's onCreate or onUpgrade in array order. DatabaseHolder creates
 * subclasses by reflection, so they need a public (Context, String, CursorFactory) constructor.
 */
package com.yf.lib.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类，通过继承该类来实现数据库组装
 */
public abstract class DbHelper extends SQLiteOpenHelper {
    /**
     * Starts empty, so a null from onAddTables leaves nothing to iterate.
     */
    private DbTable[] tables = new DbTable[0];

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Runs inside this constructor, before subclass field initializers, so onAddTables cannot
        // rely on subclass fields.
        DbTable[] tables = onAddTables();
        if (tables != null) {
            this.tables = tables;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DbTable table : tables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbTable table : tables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }

    protected abstract DbTable[] onAddTables();

}
