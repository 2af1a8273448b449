/*
 * Owns one DbHelper for a named database and keeps it open while it is in use, through a reference
 * count. acquireWritableDatabase adds a reference, and release removes one and closes the helper
 * when the count reaches zero. Each cursor made by the helper's factory adds a reference when
 * created and releases it on its first close. A query can therefore release its own reference at
 * once, and the database stays open until the returned cursor is closed. After setName,
 * createHelper must run to build a helper for the new name.
 */
package com.yf.lib.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHolder {
    private DbHelper helper;
    private String name;
    private Class<? extends DbHelper> helperClass;
    private Context context;
    private final AtomicInteger refCount = new AtomicInteger(0);

    public DatabaseHolder(Context context, String name, Class<? extends DbHelper> helperClass) {
        this.context = context;
        this.name = name;
        this.helperClass = helperClass;

        createHelper();
    }

    /**
     * Reflection needs a public (Context, String, CursorFactory) constructor on helperClass. Any
     * failure is only printed, leaving helper as it was, or null on the first call.
     */
    public void createHelper() {
        try {
            helper = helperClass.getConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class)
                    .newInstance(context, name, new SQLiteDatabase.CursorFactory() {
                        @Override
                        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                            // Wrapping every SQLiteCursor ties the lifetime of each query result
                            // into refCount.
                            return new RefCountedCursor(new SQLiteCursor(masterQuery, editTable, query));
                        }
                    });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the name; the current helper keeps its old database until createHelper runs.
     */
    public DatabaseHolder setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public SQLiteDatabase acquireWritableDatabase() {
        refCount.incrementAndGet();
        return helper.getWritableDatabase();
    }

    public synchronized void release() {
        // Synchronized so the decrement and the close that may follow happen together. For one
        // query: acquire makes 1, the cursor makes 2, release makes 1, and the cursor's close
        // makes 0 and closes the helper.
        if (refCount.decrementAndGet() <= 0) {
            helper.close();
        }
    }

    // 持有引用计数的cursor，关闭时释放数据库引用
    private class RefCountedCursor extends CursorWrapper {
        /**
         * Stops a second close from releasing the same reference twice.
         */
        private boolean closed = false;

        RefCountedCursor(Cursor cursor) {
            super(cursor);
            refCount.incrementAndGet();
        }

        @Override
        public void close() {
            super.close();
            if (!closed) {
                closed = true;
                release();
            }
        }
    }
}
