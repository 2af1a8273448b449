/*
 * Shares one BasicDbHelper between callers and closes it only once every holder has let go. The
 * helper subclass is built by reflection with a cursor factory that wraps each cursor in
 * CountedCursor, so an open cursor also counts as a holder. The count starts at 1 for the owner.
 * acquireDatabase and each new cursor add one; release and the first close of each cursor take one
 * away.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteQuery;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RefCountedDb {

    private BasicDbHelper helper;
    private final AtomicInteger refCount = new AtomicInteger(1);
    private String name;

    public RefCountedDb(Context context, String name, Class<? extends BasicDbHelper> helperClass) {
        this.name = name;
        try {
            // The helper class must have a public (Context, String, CursorFactory) constructor; on
            // any reflection failure the stack trace is printed and helper stays null.
            Constructor<? extends BasicDbHelper> constructor = helperClass.getConstructor(Context.class, String.class, CursorFactory.class);
            helper = constructor.newInstance(context, name, new CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String query, SQLiteQuery query2) {
                    Cursor cursor = new SQLiteCursor(driver, query, query2);
                    return new CountedCursor(cursor);
                }

            });
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * @return the name the database was opened with
     */
    public String getName() {
        return name;
    }

    public SQLiteDatabase acquireDatabase() {
        refCount.incrementAndGet();
        return helper.getWritableDatabase();
    }

    public synchronized void release() {
        // Example: the owner, one acquireDatabase call and one open cursor make a count of 3; the
        // helper closes only after all three release and the count reaches 0.
        if (refCount.decrementAndGet() <= 0) {
            helper.close();
        }
    }

    /**
     * Closing the cursor more than once releases its reference only once.
     */
    private class CountedCursor extends CursorWrapper {
        private final AtomicBoolean released = new AtomicBoolean(false);
        CountedCursor(Cursor cursor) {
            super(cursor);
            refCount.incrementAndGet();
        }

        @Override
        public void close() {
            super.close();
            if (released.compareAndSet(false, true)) {
                RefCountedDb.this.release();
            }
        }
    }

}
