/*
 * Routes content-provider reads and writes to one of three SQLite databases, chosen by the URI's
 * first path segment ("root", "user" or "test"), with the second segment naming the table.
 * onCreate fills a map of RefCountedDb wrappers keyed by those names. getDbHelper looks up the
 * wrapper on every call, and for "user" URIs it swaps in a new wrapper when the third segment
 * names a different user database. query adds aggregate statistics over the calorie and sleep item
 * tables and a name search over the city table. bulkInsert compiles one insert-or-replace
 * statement per batch and runs it inside a transaction, and writes that complete notify observers
 * of the URI.
 */
package com.yf.smart.weloopx.core.model.storage.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.storage.db.helper.RefCountedDb;
import com.yf.smart.weloopx.core.model.storage.db.helper.RootDbHelper;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;
import com.yf.smart.weloopx.core.model.storage.db.helper.TestDbHelper;
import com.yf.smart.weloopx.core.model.storage.db.helper.UserDbHelper;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Weloop基础数据库同步提供者
 *
 */
public class YFProvider extends ContentProvider {

    /**
     * Maps each database type from the URI's first segment to its wrapper. Being a Hashtable, each
     * single get or put is synchronized.
     */
    private Map<String, RefCountedDb> dbHelpers;    // 数据库帮助类
    /**
     * Tag for URI failures logged by query and for the message after crank-call bulk inserts.
     */
    private String logTag = "YFProvider";
    
    /**
     * Marks a URI whose first segment names no known database, whose user part fails validation,
     * or whose user wrapper could not be built. Only getDbHelper throws it, and only this class
     * catches it.
     */
    private class UriException extends Exception {

        public UriException() {
            super();
        }
        
        public UriException(String message) {
            super(message);
        }
        
        public UriException(Throwable throwable) {
            super(throwable);
        }
    }
    
    /**
     * Registers the three wrappers up front. The initial "user" entry is built with the name
     * "user"; getDbHelper compares its getName() against the URI's third segment and replaces the
     * entry on a mismatch. Returning true tells the system the provider loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelpers = new Hashtable<String, RefCountedDb>();

        dbHelpers.put("root",
                new RefCountedDb(getContext(), "root", RootDbHelper.class));

        dbHelpers.put("user",
                new RefCountedDb(getContext(), "user", UserDbHelper.class));

        dbHelpers.put("test",
                new RefCountedDb(getContext(), "test", TestDbHelper.class));

        return true;
    }

    /**
     * For "root" and "test" this returns the map entry unchanged. For "user" it validates the URI,
     * then reuses the cached wrapper only if its name equals the third segment; otherwise it
     * releases the old wrapper, builds one for that name and caches it. Example: with user A
     * cached, a "user" URI whose third segment is B releases A's wrapper and stores B's under
     * "user".
     */
    private RefCountedDb getDbHelper(StorageUri uri) throws UriException {
        String dbType = uri.getFirstSegment();
        RefCountedDb refCountedDbHelper = dbHelpers.get(dbType);
        if ("user".equals(dbType)) {
            // Validation runs before the cache check, so a malformed user URI leaves the current
            // user wrapper untouched.
            if (!uri.isValidUserUri()) {
                throw new UriException("invalid user uri: " + uri.getUri());
            }
            
            if (refCountedDbHelper != null && refCountedDbHelper.getName() != null) {
                if (refCountedDbHelper.getName().equals(uri.getThirdSegment())) {
                    return refCountedDbHelper;
                } else {
                    // The old wrapper is released before the map entry is overwritten, so its
                    // reference is given up rather than dropped.
                    refCountedDbHelper.release();
                    refCountedDbHelper = null;
                }
            }
            
            // Any failure constructing the wrapper is turned into a UriException, which callers
            // handle like an unknown database.
            try {
                refCountedDbHelper = new RefCountedDb(getContext(), uri.getThirdSegment(), UserDbHelper.class);
            } catch (Exception e) {
                throw new UriException(e);
            }

            dbHelpers.put("user", refCountedDbHelper);
        } else if (!"root".equals(dbType) && !"test".equals(dbType)) {
            throw new UriException(); // invalid Uri
        }

        return refCountedDbHelper;
    }

    /**
     * 查询数据
     * @param uri 数据路径
     * @param projection 列名
     * @param selection 　约束条件
     * @param selectionArgs 条件值
     * @param sortOrder 排序
     * @return 返回值结果
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StorageUri storageUri = new StorageUri(uri);

        Cursor query = null;
        try {
            RefCountedDb refCountedDbHelper = getDbHelper(storageUri);
            
            SQLiteDatabase db = refCountedDbHelper.acquireDatabase();
            // The second segment names the table. Two statistics names are answered by aggregates
            // over the matching item table instead of by reading a table of that name.
            String secondSegment = storageUri.getSecondSegment();
            // 卡路里item表
            if ("table_calorie_statistics".equals(secondSegment)) {
                // Yields one row of sums and averages over the calorie items matched by the
                // caller's selection. The selection is spliced into the SQL text, so selectionArgs
                // must fill its placeholders. Only rows with a positive step_count take part, so
                // the averages ignore zero-step rows.
                query = db.rawQuery("select sum(sport_goal) as calorie_goal_sum, sum(calorie) as calorie_sum, "
                        + "sum(distance) as distance_sum, "
                        + "sum(step_count) as step_count_sum, avg(calorie) as calorie_average,"
                        + " avg(distance) as distance_average, avg(step_count) as step_count_average from "
                        + "table_calorie_item" + " where " + selection
                        + "and step_count > 0",
                        selectionArgs);
            }
            //睡眠表
            else if ("table_sleep_statistics".equals(secondSegment)) {
                // Same pattern for sleep items: one row of totals and averages over the rows that
                // match selection, with no extra filter.
                query = db.rawQuery("select sum(deep_sleep_time) as deep_sleep_sum, "
                        + "sum(shallow_sleep_time) as shallow_sleep_sum, sum(wake_time) as wake_sum,"
                        + " sum(sleep_goal) as sleep_goal_sum,"
                        + " avg(wake_time) as wake_average,"
                        + " avg(deep_sleep_time) as deep_sleep_average,"
                        + " avg(shallow_sleep_time) as shallow_sleep_average,"
                        + " avg(sleep_score) as sleep_score_average from "
                        + "table_sleep_item" + " where " + selection, selectionArgs);
            }else if("table_china_city".equals(secondSegment)){
                // When arguments are given, the first three fill the name, first_char and all_char
                // LIKE patterns. In that case the caller's projection, selection and sortOrder are
                // ignored. Without arguments the code falls back to a normal table query.
                if(selectionArgs!=null) {
                    query = db.rawQuery("SELECT * FROM "+ "table_china_city"+" where name like ? or first_char like ? or all_char like ?", selectionArgs);
                }else{
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables(storageUri.getSecondSegment());
                    query = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                }
            }
            else {
                // Default path: a plain query of the table named by the second segment, using the
                // caller's projection, selection and sort order, with no grouping.
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(storageUri.getSecondSegment());
                query = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }

            return query;
        }  catch (IllegalArgumentException iae) {
            return null;
        } catch (UriException e) {
            Logger.debugAndRecord(logTag, Log.getStackTraceString(e));
            return null;
        } catch(Throwable e) {

            return null;
        }

    }

    @Override
    public String getType(Uri uri) {
        // Reports the same directory MIME type for every URI, whatever table it names.
        return "vnd.android.cursor.dir/vnd.yf.weloop";
    }

    /**
     * 插入数据
     * @param uri 插入表的路径
     * @param initialValues 插入的数据
     * @return uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        //判断数据是否为空
        if (initialValues == null) {
            // A null value set is rejected before any database is resolved.
            throw new SQLException("Failed to insert null into " + uri);
        }
        // 格式化Uri
        StorageUri storageUri = new StorageUri(uri);

        // Stays -1 unless insertWithOnConflict returns a row id. That call also returns -1 when
        // the insert fails.
        long rowId = -1;
        try {
            // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the new
            // one, so re-sending a record overwrites it instead of failing.
            RefCountedDb refCountedDbHelper = getDbHelper(storageUri);
            //是否有成功insert的数据
            rowId = refCountedDbHelper.acquireDatabase()
                    .insertWithOnConflict(storageUri.getSecondSegment(), null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
            // The database is released right after the write, whether or not a row was added.
            refCountedDbHelper.release();
            //指定路径下是否insert成功
            if (rowId > 0) {
                // Observers are notified only when a row id above zero came back. The context and
                // the resolver are null-checked first.
                if (getContext() != null) {
                    ContentResolver resolver = getContext().getContentResolver();
                    if (resolver != null) {
                        //通知uri变化
                        resolver.notifyChange(uri, null);
                    }
                }
                return uri;
            }
        } catch (UriException e) {
            // Every failure becomes an SQLException, the exception content-provider clients
            // expect. An unknown database is reported with its first segment.
            throw new SQLException("Failed to insert row into " + uri + ", no db " + storageUri.getFirstSegment());
        } catch (SQLiteCantOpenDatabaseException e) {

            throw new SQLException("Failed to insert " + uri, e);
        } catch(Throwable e) {

            throw new SQLException("Failed to insert " + uri, e);
        }

        // Reached when the insert returned a row id of 0 or less, so no row counts as inserted.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * 批量插入
     * @param uri 存储路径
     * @param values 　ContentValues[]
     * @return 插入的条数
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null or empty batch returns 0 without opening a database or notifying anyone.
        if (values == null || values.length == 0) {
            return 0;
        }

        StorageUri storageUri = new StorageUri(uri);
        // 1-based bind position. Each row binds its columns from 1 to n, and the position is reset
        // before the next row.
        int idx = 1;
        try {
            RefCountedDb refCountedDbHelper = this.getDbHelper(storageUri);
            SQLiteDatabase sqLiteDatabase = refCountedDbHelper.acquireDatabase();
            // Five tables have fixed column lists. Any other table takes its columns from the
            // first ContentValues in the batch.
            String tableName = storageUri.getSecondSegment();
            //当表名是table_calorie_item时
            if("table_calorie_item".equals(tableName)){

                try {
                    // One transaction covers the whole batch. If any row throws,
                    // setTransactionSuccessful is never reached and endTransaction rolls back
                    // every row.
                    sqLiteDatabase.beginTransaction();

                    SQLiteStatement statement = sqLiteDatabase.compileStatement("insert or replace into "
                            + tableName + "(happen_date,calorie,sport_goal,distance,step_count,date_level)"
                            + " values (?,?,?,?,?,?)");
                    ContentValues item = null;
                    for (ContentValues v: values) {
                        item = v;
                        // bindString is used for each column here, so every key must be present. A
                        // missing key gives a null string, which bindString rejects with an
                        // exception that aborts the whole batch.
                        statement.bindString(idx++, item.getAsString("happen_date"));
                        statement.bindString(idx++, item.getAsString("calorie"));
                        statement.bindString(idx++, item.getAsString("sport_goal"));
                        statement.bindString(idx++, item.getAsString("distance"));
                        statement.bindString(idx++, item.getAsString("step_count"));
                        statement.bindString(idx++, item.getAsString("date_level"));
                        statement.execute();
                        // Reset so the next row binds again from position 1.
                        idx = 1;
                    }

                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
            else if("table_sleep_item".equals(tableName)){
                try {
                    sqLiteDatabase.beginTransaction();

                    // Sleep rows bind seven columns in the same order as the column list.
                    SQLiteStatement statement = sqLiteDatabase.compileStatement("insert or replace into "
                            + tableName
                            + "(happen_date,deep_sleep_time,shallow_sleep_time,sleep_goal,sleep_score,wake_time,date_level)"
                            + " values (?,?,?,?,?,?,?)");
                    ContentValues item = null;
                    for (ContentValues v: values) {
                        item = v;
                        statement.bindString(idx++, item.getAsString("happen_date"));
                        statement.bindString(idx++, item.getAsString("deep_sleep_time"));
                        statement.bindString(idx++, item.getAsString("shallow_sleep_time"));
                        statement.bindString(idx++, item.getAsString("sleep_goal"));
                        statement.bindString(idx++, item.getAsString("sleep_score"));
                        statement.bindString(idx++, item.getAsString("wake_time"));
                        statement.bindString(idx++, item.getAsString("date_level"));
                        statement.execute();
                        idx = 1;
                    }

                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
            else if("table_china_city".equals(tableName)){
                try {
                    sqLiteDatabase.beginTransaction();

                    // City rows hold the name and the two search keys that query later matches
                    // with LIKE.
                    SQLiteStatement statement = sqLiteDatabase.compileStatement("insert or replace into "
                            + tableName
                            + "(name,first_char,all_char)"
                            + " values (?,?,?)");
                    ContentValues item = null;
                    for (ContentValues v: values) {
                        item = v;
                        statement.bindString(idx++, item.getAsString("name"));
                        statement.bindString(idx++, item.getAsString("first_char"));
                        statement.bindString(idx++, item.getAsString("all_char"));

                        statement.execute();
                        idx = 1;
                    }

                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }else if("table_crank_call_list".equals(tableName)) {
                try {
                    sqLiteDatabase.beginTransaction();

                    // Sixteen columns, bound below in exactly this order.
                    SQLiteStatement statement = sqLiteDatabase.compileStatement("insert or replace into "
                            + tableName
                            + "(" + "crank_call_amount" + ","
                            + "crank_call_partner_id" + "," +
                            "crank_call_slogan" + ","
                            +  "crank_call_icon" + ","
                            +  "crank_call_address" + ","
                            +  "crank_call_lng" + ","
                            +  "crank_call_lat" + ","
                            +  "crank_call_tag" + ","
                            +  "crank_call_name" + ","
                            +  "crank_call_rating" + ","
                            +  "crank_call_photo" + ","
                            +  "crank_call_date" + ","
                            +  "crank_call_phone_num" + ","
                            +  "crank_call_type" + ","
                            +  "crank_call_from" + ","
                            +  "crank_call_is_upload" + ")"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    ContentValues item = null;
                    for (ContentValues v: values) {
                        item = v;
                        statement.bindString(idx++, item.getAsString("crank_call_amount"));
                        statement.bindString(idx++, item.getAsString("crank_call_partner_id"));
                        // Optional text columns go through bindObjectToProgram, which binds SQL
                        // NULL when the value is absent. The other columns use bindString and must
                        // be present.
                        DatabaseUtils.bindObjectToProgram(statement, idx++, item.getAsString("crank_call_slogan"));
                        DatabaseUtils.bindObjectToProgram(statement, idx++, item.getAsString("crank_call_icon"));
                        DatabaseUtils.bindObjectToProgram(statement, idx++, item.getAsString("crank_call_address"));
                        statement.bindString(idx++, item.getAsString("crank_call_lng"));
                        statement.bindString(idx++, item.getAsString("crank_call_lat"));
                        DatabaseUtils.bindObjectToProgram(statement, idx++, item.getAsString("crank_call_tag"));
                        DatabaseUtils.bindObjectToProgram(statement, idx++, item.getAsString("crank_call_name"));
                        statement.bindString(idx++, item.getAsString("crank_call_rating"));
                        DatabaseUtils.bindObjectToProgram(statement, idx++, item.getAsString("crank_call_photo"));
                        statement.bindString(idx++, item.getAsString("crank_call_date"));
                        statement.bindString(idx++, item.getAsString("crank_call_phone_num"));
                        statement.bindString(idx++, item.getAsString("crank_call_type"));
                        statement.bindString(idx++, item.getAsString("crank_call_from"));
                        statement.bindString(idx++, item.getAsString("crank_call_is_upload"));
                        statement.execute();
                        idx = 1;
                    }

                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                    // Logged inside finally, so the message appears even when the batch failed and
                    // was rolled back.
                    Logger.info(logTag, " YFProvider 插入骚扰基础库数据完成......");
                }
            }
            else if("table_motion_target".equals(tableName)){
                try {
                    sqLiteDatabase.beginTransaction();

                    SQLiteStatement statement = sqLiteDatabase.compileStatement("insert or replace into "
                            + tableName
                            + "(happen_start_date,happen_end_date,target_value,type)"
                            + " values (?,?,?,?)");
                    ContentValues item = null;
                    for (ContentValues v: values) {
                        item = v;
                        // Motion target rows bind four columns, all as strings, in list order.
                        statement.bindString(idx++, item.getAsString("happen_start_date"));
                        statement.bindString(idx++, item.getAsString("happen_end_date"));
                        statement.bindString(idx++, item.getAsString("target_value"));
                        statement.bindString(idx++, item.getAsString("type"));

                        statement.execute();
                        idx = 1;
                    }

                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            } else {

                // Generic path: the column list is the first row's key set in its iteration order,
                // and each later row is bound by walking that same set. Keys missing from a later
                // row bind as NULL, and extra keys in it are ignored.
                ContentValues v = values[0];
                Set<String> set = v.keySet();
                String coluName = "";
                String coluValue = "";

                // Example: keys a and b build "a,b," and "?,?,", and the trailing commas are cut
                // off below.
                for (String colu : set) {
                    coluName += colu + ",";
                    coluValue += "?,";
                }

                // If the first row has no keys, both strings are empty and substring(0, -1)
                // throws. That exception is rethrown as an SQLException.
                coluName = coluName.substring(0, coluName.length() - 1);
                coluValue = coluValue.substring(0, coluValue.length() - 1);


                try {
                    sqLiteDatabase.beginTransaction();

                    SQLiteStatement statement = sqLiteDatabase.compileStatement("insert or replace into "
                            + tableName
                            + "(" + coluName + ")"
                            + " values (" + coluValue + ")");

                    for (ContentValues item: values) {
                        idx = 1;
                        for (String colu : set) {
                            Object obj = item.get(colu);
                            // Longs, doubles and byte arrays keep their SQLite types. Anything
                            // else, including Integer and Boolean, is bound in its string form,
                            // and null becomes SQL NULL.
                            if (obj instanceof Long) {
                                statement.bindLong(idx++, (Long) obj);
                            } else if (obj instanceof Double) {
                                statement.bindDouble(idx++, (Double) obj);
                            }  else if (obj instanceof byte[]) {
                                statement.bindBlob(idx++, (byte[]) obj);
                            } else {
                                DatabaseUtils.bindObjectToProgram(statement, idx++, obj == null ? null : obj.toString());
                            }
                        }

                        statement.execute();
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }

            // Release and notification run only after the chosen branch's transaction has ended
            // without throwing.
            refCountedDbHelper.release();
            getContext().getContentResolver().notifyChange(uri, null);

        } catch(Throwable e) {

            // Any failure, from URI resolution to a single bad row, surfaces as one SQLException
            // that wraps the cause.
            throw new SQLException("Failed to bulk insert into " + uri, e);
        }

        // Returns the input count, not a count of changed rows. Rows replaced by insert-or-replace
        // are counted too.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        StorageUri storageUri = new StorageUri(uri);

        int count = 0;
        try {
            RefCountedDb refCountedDbHelper = getDbHelper(storageUri);
            SQLiteDatabase sqLiteDatabase = refCountedDbHelper.acquireDatabase();
            // Returns the number of rows removed. With a null whereClause, every row of the table
            // is deleted.
            count = sqLiteDatabase.delete(storageUri.getSecondSegment(), whereClause, whereArgs);
            refCountedDbHelper.release();
            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch(Throwable e) {

            throw new SQLException("Failed to delete " + uri + ", no db " + storageUri.getFirstSegment(), e);
        }
        
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        StorageUri storageUri = new StorageUri(uri);

        int count = 0;
        try {
            RefCountedDb refCountedDbHelper = getDbHelper(storageUri);
            SQLiteDatabase sqLiteDatabase = refCountedDbHelper.acquireDatabase();
            // Returns the number of rows changed. Any failure, including an unknown database,
            // becomes an SQLException.
            count = sqLiteDatabase.update(storageUri.getSecondSegment(), values, whereClause, whereArgs);
            refCountedDbHelper.release();
            // Notification fires even when the update count is 0.
            getContext().getContentResolver().notifyChange(uri, null);

        } catch(Throwable e) {

            throw new SQLException("Failed to update " + uri + ", no db " + storageUri.getFirstSegment(), e);
        }
        
        return count;
    }
}
