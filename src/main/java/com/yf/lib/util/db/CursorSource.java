/*
 * Supplies a Cursor on demand, so CursorUtils can open it inside its error handling.
 */
package com.yf.lib.util.db;

import android.database.Cursor;

public interface CursorSource {
    Cursor onGetCursor();
}
