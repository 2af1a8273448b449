package com.yf.lib.util.db;

import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * Maps the cursor's current row to one object.
 */
public interface RowReader<T> {

    /**
     * 读取一行数据，并当成一个对象返回
     * <p>
     * 该方法内部不可修改cursor的位置，不可自行调用close()方法
     *
     * @param cursor      要读取的cursor
     * @param defaultVal  如果读取的返回值为null，默认值会return
     * @return 返回的对象
     */
    T onRead(@NonNull Cursor cursor, T defaultVal);
}
