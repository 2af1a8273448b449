/*
 * Base SQLiteOpenHelper that hands all schema work to a fixed list of DbTable objects. The
 * subclass supplies the list once, from onAddTables during construction. onCreate and onUpgrade
 * then pass the database to each table in array order. A type string labels the helper.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BasicDbHelper extends SQLiteOpenHelper {

    private DbTable[] tables = {};
    private String type;

    protected BasicDbHelper(Context context, String name, CursorFactory factory, int version, String type) {
        super(context, name, factory, version);
        this.type = type;
        // This runs inside the constructor, so subclass fields are not yet initialised; a null
        // result keeps the empty array, so onCreate and onUpgrade do nothing.
        DbTable[] t = onAddTables();
        if (t != null) {
            tables = t;
        }
    }

    /**
     * @return "root", "user" or "test"
     */
    public String getType() {
        return type;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DbTable table : tables) {
            table.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbTable table : tables) {
            table.upgrade(db, oldVersion, newVersion);
        }
    }

    protected abstract DbTable[] onAddTables();

}
