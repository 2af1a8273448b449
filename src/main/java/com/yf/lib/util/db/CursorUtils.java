/*
 * Reads a value from a Cursor through a RowReader, closing the cursor and logging any failure
 * instead of throwing it. Public methods take either a cursor or a CursorSource; the source is
 * asked for its cursor inside a try, so a failing query also falls back. Each method wraps the
 * RowReader in one of the two private reader classes. Their read() answers a null cursor, a null
 * row result or an exception with the supplied default. The default-taking variants reject a null
 * default up front, while the nullable variants may return null.
 */
package com.yf.lib.util.db;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.yf.lib.log.Logger;

import java.security.InvalidParameterException;

public class CursorUtils {

    @NonNull
    public static <T> T readOrDefault(@NonNull final T defaultValue, Cursor cursor, final @NonNull RowReader<T> reader) {
        // The check runs at runtime because the annotation alone does not stop a null, and a null
        // default would break the non-null result.
        if (defaultValue == null) {
            throw new InvalidParameterException("defaultValue can not be null");
        }

        // read() closes the cursor whatever happens, so the caller must not use the cursor
        // afterwards.
        return (new DefaultCursorReader<T>(defaultValue, cursor) {
            @Override
            public T readRow(@NonNull Cursor cursor, T defaultVal) {
                return reader.onRead(cursor, defaultVal);
            }
        }).read();
    }

    @NonNull
    public static <T> T readOrDefaultFromSource(@NonNull final T defaultValue,
                                                @NonNull CursorSource source,
                                                @NonNull final RowReader<T> reader) {
        if (defaultValue == null) {
            throw new InvalidParameterException("defaultValue can not be null");
        }

        // The try also covers onGetCursor, so an exception while opening the query is logged and
        // the default is returned.
        try {
            return readOrDefault(defaultValue, source.onGetCursor(), reader);
        } catch (Throwable e) {
            Logger.debugAndRecord("CursorUtils", Log.getStackTraceString(e));
        }

        return defaultValue;
    }


    @Nullable
    public static <T> T readOrNull(T defaultValue, Cursor cursor, final @NonNull RowReader<T> reader) {
        // Same flow as readOrDefault, but defaultValue may be null, in which case a null cursor, a
        // null row or an exception all yield null.
        return (new NullableCursorReader<T>(defaultValue, cursor) {
            @Override
            public T readRow(@NonNull Cursor cursor, T defaultVal) {
                return reader.onRead(cursor, defaultVal);
            }
        }).read();
    }

    @Nullable
    public static <T> T readOrNullFromSource(T defaultValue,
                                             @NonNull CursorSource source,
                                             @NonNull final RowReader<T> reader) {
        try {
            // Passes null instead of defaultValue, so a null cursor, a null row or a read
            // exception yields null. defaultValue is returned only when onGetCursor itself throws,
            // because read() catches its own errors.
            return readOrNull(null, source.onGetCursor(), reader);
        } catch (Throwable e) {
            Logger.debugAndRecord("CursorUtils", Log.getStackTraceString(e));
        }
        return defaultValue;
    }


    @Nullable
    public static <T> T readFirstOrNull(CursorSource source, @NonNull RowReader<T> reader) {
        // Returns null for every fallback case, including a failing onGetCursor.
        return readOrNullFromSource(null, source, reader);
    }


    //----------------------------------- privates -----------------------------------------//
    private static abstract class NullableCursorReader<T> {
        /**
         * The cursor this reader reads and closes; defaultValue is what each fallback path
         * returns.
         */
        private final Cursor cursor;
        private final T defaultValue;


        private NullableCursorReader(T defaultValue, Cursor cursor) {
            this.cursor = cursor;
            this.defaultValue = defaultValue;
        }

        public abstract T readRow(@NonNull Cursor cursor, T defaultVal);

        @NonNull
        public final T read() {
            // A null cursor needs neither a reader call nor a close.
            if (cursor == null) {
                return defaultValue;
            }

            try {
                T ret = readRow(cursor, defaultValue);
                // A null row maps to the default, so a reader can signal "nothing read" simply by
                // returning null.
                if (ret == null) {
                    return defaultValue;
                }
                return ret;
            } catch (Throwable e) {
                Logger.debugAndRecord("CursorUtils", Log.getStackTraceString(e));
                return defaultValue;
            } finally {
                // Runs after the return value is computed, on success, on a null result and on an
                // exception alike, so every non-null cursor passed in is closed here.
                cursor.close();
            }
        }
    }


    /**
     * Same logic as NullableCursorReader, used only by readOrDefault, whose null check means every
     * fallback here returns a non-null value.
     */
    private static abstract class DefaultCursorReader<T> {
        private final Cursor cursor;
        private final T defaultValue;


        private DefaultCursorReader(@NonNull T defaultValue, Cursor cursor) {
            this.cursor = cursor;
            this.defaultValue = defaultValue;
        }

        public abstract T readRow(@NonNull Cursor cursor, T defaultVal);

        @NonNull
        public final T read() {
            if (cursor == null) {
                return defaultValue;
            }

            try {
                T ret = readRow(cursor, defaultValue);
                if (ret == null) {
                    return defaultValue;
                }
                return ret;
            } catch (Throwable e) {
                Logger.debugAndRecord("CursorUtils", Log.getStackTraceString(e));
                return defaultValue;
            } finally {
                cursor.close();
            }
        }
    }
}
