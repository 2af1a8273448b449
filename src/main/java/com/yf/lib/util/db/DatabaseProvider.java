/*
 * Exposes SQLite databases through ContentProvider calls. Each URI is routed to a DatabaseHolder
 * by its first path segment and to a table by its second. A subclass builds the name-to-holder map
 * in createDatabases, which onCreate installs. Every operation is synchronized on the provider: it
 * resolves the holder, acquires the writable database, runs the statement with the table name
 * quoted, releases the holder and, for writes, notifies observers of the URI. Queries return null
 * on any failure, while writes wrap failures in SQLException.
 */
package com.yf.lib.util.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * 抽象数据库内容提供者
 * <p>
 * Uri路径格式: /数据库名/表名[/key]，带key时使用名为"数据库名_key"的数据库
 *
 */
public abstract class DatabaseProvider extends ContentProvider {

    // 数据库名称 ---> 数据库操作类
    private Map<String, DatabaseHolder> databases = new Hashtable<String, DatabaseHolder>();

    @Override
    public boolean onCreate() {
        // Replaces the initial empty map. Lookups use the lowercased database segment, so map keys
        // must be lowercase to match.
        databases = createDatabases();
        return true;
    }

    /**
     * A third segment switches the shared holder to the database named name_key, so /user/steps/42
     * rebuilds it as user_42. The holder keeps that name afterwards, and a later URI without a key
     * still uses user_42.
     */
    private synchronized DatabaseHolder acquireDatabase(UriPath uriPath)
            throws MissingDatabaseException {
        String dbName = uriPath.getDatabase();
        DatabaseHolder helper = databases.get(dbName);
        if (helper == null) {
            throw new MissingDatabaseException();
        }
        String uColumn = uriPath.getKey();
        // The helper is rebuilt only when the name changes, so repeated requests with the same key
        // reuse the open helper.
        if (uColumn != null && !helper.getName().equals(dbName + "_" + uColumn)) {
            helper.setName(dbName + "_" + uColumn).createHelper();
        }
        return helper;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        UriPath uriPath = new UriPath(uri);
        try {
            DatabaseHolder helper = acquireDatabase(uriPath);
            SQLiteDatabase db = helper.acquireWritableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(quoteIdentifier(uriPath.getTable()));

            Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // The returned cursor holds its own reference, so this release does not close the
            // database under it.
            helper.release();
            return c;
        } catch (IllegalArgumentException ex) {
            return null;
        } catch (MissingDatabaseException ex) {
            return null;
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // One fixed MIME type is reported for every URI.
        return "vnd.android.cursor.dir/vnd.yf.weloop";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues initialValues) {
        if (initialValues == null) {
            // A null row is rejected before any database is touched.
            throw new SQLException("Failed to insert null into " + uri);
        }

        UriPath uriPath = new UriPath(uri);
        try {
            DatabaseHolder helper = acquireDatabase(uriPath);
            SQLiteDatabase db = helper.acquireWritableDatabase();
            // CONFLICT_REPLACE removes any row that clashes on a unique key and inserts the new
            // one; the call returns -1 on failure, so observers are notified only for a positive
            // row id.
            long rowId = db.insertWithOnConflict(quoteIdentifier(uriPath.getTable()), null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
            helper.release();
            if (rowId > 0) {
                if (getContext() != null) {
                    ContentResolver contentResolver = getContext().getContentResolver();
                    if (contentResolver != null) {
                        contentResolver.notifyChange(uri, null);
                    }
                }
                // The request URI itself is returned, without the new row id appended.
                return uri;
            }
        } catch (MissingDatabaseException ex) {
            throw new SQLException("Failed to insert row into " + uri + ", no db "
                    + uriPath.getDatabase());
        } catch (SQLiteCantOpenDatabaseException ex) {
            throw new SQLException("Failed to insert " + uri, ex);
        } catch (Throwable ex) {
            throw new SQLException("Failed to insert " + uri, ex);
        }

        // Reached when the insert returned a row id that is not positive.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        // With nothing to insert, no database is opened and no notification is sent.
        if (values == null || values.length == 0) {
            return 0;
        }
        UriPath uriPath = new UriPath(uri);
        try {
            DatabaseHolder helper = acquireDatabase(uriPath);
            SQLiteDatabase db = helper.acquireWritableDatabase();
            String table = quoteIdentifier(uriPath.getTable());

            // Columns come from the first row only. Other rows bind values under those keys, so
            // their absent keys bind as NULL and their extra keys are ignored.
            Set<String> keys = values[0].keySet();
            String column_set = "";
            String column_tmp = "";
            for (String key : keys) {
                column_set += quoteIdentifier(key) + ",";
                column_tmp += "?,";
            }
            // Drops the trailing comma: keys a and b give "a","b" and ?,?. A first row with no
            // keys makes substring throw, which surfaces as an SQLException.
            String columns = column_set.substring(0, column_set.length() - 1);
            String tmp = column_tmp.substring(0, column_tmp.length() - 1);
            try {
                // One transaction and one compiled statement make the batch all-or-nothing, and
                // the SQL is not recompiled for each row.
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement("insert or replace into " + table +
                        "(" + columns + ") values (" + tmp + ")");
                for (ContentValues value : values) {
                    // Bind indexes start at 1 and follow the same key order used to build the
                    // column list.
                    int i = 1;
                    for (String key : keys) {
                        Object columnValue = value.get(key);
                        // Only Long, Double and byte[] get typed bindings; Integer, Float, Boolean
                        // and any other type are bound as text via toString.
                        if (columnValue instanceof Long) {
                            stmt.bindLong(i, (Long) columnValue);
                        } else if (columnValue instanceof Double) {
                            stmt.bindDouble(i, (Double) columnValue);
                        } else if (columnValue instanceof byte[]) {
                            stmt.bindBlob(i, (byte[]) columnValue);
                        } else if (columnValue != null) {
                            stmt.bindString(i, columnValue.toString());
                        } else {
                            stmt.bindNull(i);
                        }
                        i++;
                    }
                    stmt.execute();
                }
                // Without this call endTransaction rolls back, so an exception on any row discards
                // the whole batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            helper.release();
            getContext().getContentResolver().notifyChange(uri, null);
            // Counts the rows submitted, all of which went through insert or replace.
            return values.length;
        } catch (Throwable ex) {
            throw new SQLException("Failed to bulk insert into " + uri, ex);
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        UriPath uriPath = new UriPath(uri);
        try {
            DatabaseHolder helper = acquireDatabase(uriPath);
            SQLiteDatabase db = helper.acquireWritableDatabase();
            int result = db.delete(quoteIdentifier(uriPath.getTable()), selection, selectionArgs);
            helper.release();
            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return result;
        } catch (Throwable ex) {
            throw new SQLException("Failed to delete " + uri + ", no db "
                    + uriPath.getDatabase(), ex);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriPath uriPath = new UriPath(uri);
        try {
            DatabaseHolder helper = acquireDatabase(uriPath);
            SQLiteDatabase db = helper.acquireWritableDatabase();
            int result = db.update(quoteIdentifier(uriPath.getTable()), values, selection, selectionArgs);
            helper.release();
            // As with delete, observers are notified even when no row changed.
            getContext().getContentResolver().notifyChange(uri, null);
            return result;
        } catch (Throwable ex) {
            throw new SQLException("Failed to update " + uri + ", no db "
                    + uriPath.getDatabase(), ex);
        }
    }

    public abstract Map<String, DatabaseHolder> createDatabases();

    /**
     * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b" and the
     * name is read as one identifier; null stays null.
     */
    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Signals that the URI names a database missing from the map.
     */
    private class MissingDatabaseException extends Exception {

    }
}
