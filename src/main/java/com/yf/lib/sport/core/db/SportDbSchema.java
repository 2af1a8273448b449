/*
 * Defines the four sport tables and the steps that migrate older databases, and builds the
 * per-person content URIs that the DAOs query. onCreate creates every table at the current layout
 * in one go. onUpgrade applies one step per version, so an old database ends at the same layout
 * and the two must be kept in step. buildUri joins the provider authority, the database name and a
 * table name, then hands the person key to UriPath.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.yf.lib.util.db.DbTable;
import com.yf.lib.util.db.UriPath;

public class SportDbSchema extends DbTable {

    public static Uri buildUri(Context context, String tableName, String personKey) {
        String authStr = "content://" + SportDbProvider.getAuthority(context) + "/" + SportDbHelper.DBName + "/";
        authStr += tableName;
        return UriPath.buildUri(authStr, personKey);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table table_daily (" +
                    "id INTEGER PRIMARY KEY autoincrement," +
                    "start_timestamp integer," +
                    "end_timestamp integer," +
                    "happen_date integer," +
                    "content text" +
                ")"
        );

        // uuid is unique, so a second row with an existing uuid conflicts even when its start time
        // differs.
        db.execSQL(
                "create table table_sport (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "uuid varchar(32) unique," +
                        "label_id integer," +
                        "device_name varchar(64)," +
                        "start_timestamp integer," +
                        "end_timestamp integer," +
                        "content text," +
                        "is_submit integer" +
                ")"
        );

        // uuid is not unique here, so many blocks can carry the same uuid; content_block holds the
        // raw block bytes.
        db.execSQL(
                "create table table_block (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "uuid varchar(32)," +
                        "timestamp integer," +
                        "content_block blob," +
                        "block_type integer," +
                        "is_submit integer" +
                ")"
        );

        db.execSQL(
                "create table table_w4minute (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "timestamp integer," +
                        "calorie integer," +
                        "energe integer," +
                        "distance integer," +
                        "step integer" +
                ")"
        );
    }

    /**
     * For example, oldVersion 1 and newVersion 3 run upgradeStep(1) and then upgradeStep(2), in
     * that order, because step 2 assumes step 1 has run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply each version step in turn
        for (int i = oldVersion; i < newVersion; i += 1) {
            upgradeStep(db, i);
        }
    }

    /**
     * Each case moves the schema from version from to from + 1; a version with no case changes
     * nothing.
     */
    private void upgradeStep(SQLiteDatabase db, int from) {
        switch (from) {
            // This step adds the minute table with the same columns as onCreate.
            case 1:
                db.execSQL(
                        "create table table_w4minute (" +
                                "id INTEGER PRIMARY KEY autoincrement," +
                                "timestamp integer," +
                                "calorie integer," +
                                "energe integer," +
                                "distance integer," +
                                "step integer" +
                        ")"
                );
                break;

            // Dropping and recreating table_sport discards every stored activity row, but the new
            // layout matches onCreate, including the unique uuid.
            case 2:
                db.execSQL("drop table if exists table_sport");
                db.execSQL(
                        "create table table_sport (" +
                                "id INTEGER PRIMARY KEY autoincrement," +
                                "uuid varchar(32) unique," +
                                "label_id integer," +
                                "device_name varchar(64)," +
                                "start_timestamp integer," +
                                "end_timestamp integer," +
                                "content text," +
                                "is_submit integer" +
                        ")");
                break;
        }
    }
}
