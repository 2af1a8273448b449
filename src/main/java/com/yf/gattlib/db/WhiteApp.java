/*
 * Keeps the notification white list as a one-column SQLite table of package names, with static
 * calls to list, test, add and remove entries. Each call opens the database through the nested
 * helper, which is built on the context held by AppPreferences, so AppPreferences must be set up
 * first. When the database file is first created, the table is filled with PackageFilter's default
 * packages; after that, only the add and remove calls change it.
 */
package com.yf.gattlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.notification.PackageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * An app on the notification white list: its notifications are forwarded to the watch. The list
 * is kept in the gattlib database and starts with {@link PackageFilter#getWhiteApps()}.
 */
public class WhiteApp {

    private static final String TABLE = "white_app";

    public final String pkg;

    public WhiteApp(String pkg) {
        this.pkg = pkg;
    }

    public static List<WhiteApp> obtainAllWhiteApp() {
        List<WhiteApp> apps = new ArrayList<>();
        SQLiteDatabase db = Helper.get().getReadableDatabase();
        // Rows come back sorted by package name.
        Cursor cursor = db.query(TABLE, new String[]{"pkg"}, null, null, null, null, "pkg");
        try {
            while (cursor.moveToNext()) {
                apps.add(new WhiteApp(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    public static boolean isWhiteApp(String pkg) {
        SQLiteDatabase db = Helper.get().getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"pkg"}, "pkg = ?", new String[]{pkg}, null, null, null);
        try {
            // A package is listed when the query finds a row; the primary key allows at most one.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static void addWhiteApp(String pkg) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkg);
        // With CONFLICT_IGNORE, adding a package that is already listed does nothing instead of
        // failing on the primary key.
        Helper.get().getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void removeWhiteApp(String pkg) {
        Helper.get().getWritableDatabase().delete(TABLE, "pkg = ?", new String[]{pkg});
    }

    @Override
    public String toString() {
        return "WhiteApp{" + pkg + "}";
    }

    private static final class Helper extends SQLiteOpenHelper {

        private static Helper instance;
        private final Context context;

        private Helper(Context context) {
            super(context, "gattlib.db", null, 1);
            this.context = context;
        }

        static synchronized Helper get() {
            Context context = AppPreferences.getInstance().getContext();
            // A new helper is made when AppPreferences now holds a different context object from
            // the one this helper was built with, so the helper follows that context.
            if (instance == null || instance.context != context) {
                instance = new Helper(context);
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key keeps each package at most once; the defaults are inserted in the
            // same call that creates the table.
            db.execSQL("CREATE TABLE " + TABLE + " (pkg TEXT PRIMARY KEY)");
            for (String pkg : PackageFilter.getWhiteApps()) {
                ContentValues values = new ContentValues();
                values.put("pkg", pkg);
                db.insert(TABLE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
