/*
 * Keeps the user's watch faces in table_my_watchface, with the face's MD5 used to find existing
 * rows. saveWatchFace first queries by MD5 to fetch an existing create_time. It then either
 * inserts a new row with fresh create and update times, or updates the matching rows with the kept
 * create time and a new update time. toValues turns an entity into columns and readEntity turns a
 * row back into an entity. getAllWatchFaces lists faces with the most recently updated first, and
 * deleteByMd5 removes rows by MD5.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘数据访问对象
 */
public class MyWatchFaceDao {
    private final String tag = "MyWatchfaceDao";
    private Uri uri;
    private ContentResolver resolver;

    public MyWatchFaceDao(Context context) {
        // The table URI is built by appending the table name to StorageUri.rootUri and is reused
        // by every query, insert, update and delete here.
        uri = Uri.parse(StorageUri.rootUri + "table_my_watchface");
        resolver = context.getContentResolver();
    }

    /**
     * 保存表盘到数据库
     *
     * @param entity 表盘
     * @return 是否为新插入的表盘
     */
    public boolean saveWatchFace(final MyWatchFaceEntity entity) {
        // A null entity writes nothing and reports false, the same result as an update.
        if (entity == null) return false;

        //查询是否存在
        long createTime = CursorUtils.readOrDefaultFromSource(-1L,
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        // Existence is decided by MD5 alone; a different name or id with the same
                        // MD5 still counts as the same face.
                        String selection = "watch_face_md5 = ?";
                        String[] selectArgs = new String[]{entity.getMd5()};
                        Cursor cursor = resolver.query(uri, null, selection, selectArgs, null, null);
                        return cursor;
                    }
                },
                new RowReader<Long>() {
                    @Override
                    public Long onRead(@NonNull Cursor cursor, Long defaultResult) {
                        // The -1 default survives only when no row matches, because create_time
                        // values written by saveWatchFace come from System.currentTimeMillis.
                        if (cursor.moveToNext()) {//如果存在
                            int columnIndex = cursor.getColumnIndex("create_time");
                            defaultResult = cursor.getLong(columnIndex);
                        }
                        return defaultResult;
                    }
                }
        );
        ContentValues values = new ContentValues();
        // Example: the first save of MD5 X inserts a row with create and update time set to now
        // and returns true. Saving X again returns false, keeps the original create_time and moves
        // update_time forward, which puts it first in getAllWatchFaces.
        if (createTime < 0) {//如果表盘不存在
            Log.i(tag, " \u5f53\u524d\u8868\u76d8\u4e0d\u5b58\u5728, \u63d2\u5165\u521b\u5efa\u65f6\u95f4");
            // The two currentTimeMillis calls are separate, so create and update time can differ
            // by a millisecond on insert.
            entity.setCreateTime(System.currentTimeMillis());
            entity.setUpdateTime(System.currentTimeMillis());
            toValues(values, entity);
            resolver.insert(uri, values);
            return true;
        } else {
            Log.i(tag, " \u5f53\u524d\u8868\u76d8\u4fe1\u606f\u5df2\u5b58\u5728, \u66f4\u65b0\u65f6\u95f4");
            entity.setCreateTime(createTime);
            entity.setUpdateTime(System.currentTimeMillis());
            toValues(values, entity);

            //更新该条数据
            String where = "watch_face_md5 = ?";
            String[] whereArgs = new String[]{entity.getMd5()};
            // Every row with this MD5 receives all six columns from toValues, so the stored name,
            // author and id follow the latest entity.
            resolver.update(uri, values, where, whereArgs);
            return false;
        }
    }

    /**
     * 获取所有表盘数据, 按更新时间倒序排列
     *
     * @return 所有表盘
     */
    public List<MyWatchFaceEntity> getAllWatchFaces() {
        // Rows are appended, in query order, to the list handed to the RowReader.
        return CursorUtils.readOrDefaultFromSource(new ArrayList<MyWatchFaceEntity>(),
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        String selection = null;
                        String[] selectArgs = null;
                        // Descending update_time puts the face saved or re-saved most recently
                        // first.
                        String orderBy = "update_time desc";
                        return resolver.query(uri, null, selection, selectArgs, orderBy);
                    }
                },
                new RowReader<ArrayList<MyWatchFaceEntity>>() {
                    //按顺序添加到数组中
                    @Override
                    public ArrayList<MyWatchFaceEntity> onRead(@NonNull Cursor cursor, ArrayList<MyWatchFaceEntity> result) {
                        while (cursor.moveToNext()) {
                            MyWatchFaceEntity entity = new MyWatchFaceEntity();
                            readEntity(cursor, entity);
                            result.add(entity);
                        }
                        return result;
                    }
                }
        );
    }

    /**
     * These six columns are the ones readEntity reads back; the author goes into the column named
     * authors.
     */
    private void toValues(ContentValues values, MyWatchFaceEntity entity) {
        values.put("name", entity.getName());
        values.put("authors", entity.getAuthor());
        values.put("watch_face_id", entity.getWatchFaceId());
        values.put("watch_face_md5", entity.getMd5());
        values.put("create_time", entity.getCreateTime());
        values.put("update_time", entity.getUpdateTime());
    }

    /**
     * Fills the entity from the row the cursor is currently on; the caller moves the cursor.
     */
    private void readEntity(Cursor cursor, MyWatchFaceEntity entity) {
        int index = cursor.getColumnIndex("name");
        if (index != 0) {
            entity.setName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("authors");
        if (index != 0) {
            entity.setAuthor(cursor.getString(index));
        }
        index = cursor.getColumnIndex("watch_face_id");
        if (index != 0) {
            entity.setWatchFaceId(cursor.getString(index));
        }
        index = cursor.getColumnIndex("watch_face_md5");
        if (index != 0) {
            entity.setMd5(cursor.getString(index));
        }
        index = cursor.getColumnIndex("create_time");
        if (index != 0) {
            entity.setCreateTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("update_time");
        if (index != 0) {
            entity.setUpdateTime(cursor.getLong(index));
        }
    }

    /**
     * 根据md5数值删除表盘信息
     *
     * @param md5 表盘md5
     * @return 删除数量
     */
    public int deleteByMd5(String md5) {
        String where = "watch_face_md5 = ?";
        String[] whereArgs = new String[]{md5};
        // Returns the number of rows ContentResolver.delete reports removed, 0 when no face has
        // this MD5.
        return resolver.delete(uri, where, whereArgs);
    }
}
