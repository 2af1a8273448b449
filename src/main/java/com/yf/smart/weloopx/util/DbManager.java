/*
 * Keeps one process-wide instance, created by init, that opens SQLite databases by name and caches
 * them in a map. getDatabase returns a cached handle while it is still open. Otherwise it copies
 * the same-named asset into the databases path when no file is there yet, then opens that file.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's bundled databases (such as newCall.db, the phone number areas). A database
 * shipped in the assets is copied to the databases folder on first use; each is opened once.
 */
public class DbManager {

    private static DbManager instance;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    private DbManager(Context context) {
        // Holds the application context, so the static instance keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, are
     * ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
    }

    /**
     * Null until init has run.
     */
    public static synchronized DbManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            copyFromAssets(name, file);
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        databases.put(name, db);
        return db;
    }

    private void copyFromAssets(String name, File target) {
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // If the asset cannot be opened, nothing is written and getDatabase then creates an
            // empty database at the path. Because that file exists afterwards, later calls do not
            // attempt the copy again.
            Logger.debug("DbManager", "no bundled " + name + ": " + e);
        }
    }
}
