/*
 * Keeps a local table of city records and reaches it through a ContentResolver. Each record has a
 * name, a first-character value and an all-character value, which fillValues writes and readEntity
 * reads under the same three column names. The readers give CursorUtils a query source and a row
 * reader that fills the empty list passed as the default. replaceAll rewrites the whole table with
 * one delete followed by one bulk insert.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工具说明：本地中国城市库工具类
 */

public class CityDao {
    private final String tag = "ChinaCityDBUtil";
    private Context context;
    private ContentResolver resolver;
    private Uri cityUri;

    public CityDao(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        cityUri = Uri.parse(StorageUri.rootUri + "table_china_city");
    }

    /**
     * 获取所有城市
     *
     * @return data
     */
    public List<ChinaCityEntity> getAllCities() {
        // The query has no selection and no sort order, so rows come back in whatever order the
        // provider returns.
        return CursorUtils.readOrDefaultFromSource(new ArrayList<ChinaCityEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(cityUri, null, null, null, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object instance) {
                return readRows(cursor, (ArrayList<ChinaCityEntity>) instance);
            }

            public ArrayList<ChinaCityEntity> readRows(@NonNull Cursor cursor, ArrayList<ChinaCityEntity> result) {
        /* 遍历游标 */
                while (cursor.moveToNext()) {
                    ChinaCityEntity city = new ChinaCityEntity();
                    readEntity(cursor, city);
                    result.add(city);
                }
                return result;
            }
        });
    }

    /**
     * 通过城市开头获取城市
     *
     * @param prexfix 城市开头查询（x | xi | xi`an）
     * @return data
     */
    public List<ChinaCityEntity> getCitiesByPrefix(final String prexfix) {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<ChinaCityEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The prefix gets a trailing % wildcard, so "xi" becomes "xi%". That same pattern
                // is passed three times as the selection arguments, and the selection string is
                // null.
                String kw = prexfix + "%";
                return resolver.query(cityUri, null, null, new String[]{
                        kw,
                        kw,
                        kw,
                }, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object instance) {
                return readRows(cursor, (ArrayList<ChinaCityEntity>) instance);
            }

            public ArrayList<ChinaCityEntity> readRows(@NonNull Cursor cursor, ArrayList<ChinaCityEntity> result) {
        /* 遍历游标 */
                while (cursor.moveToNext()) {
                    ChinaCityEntity city = new ChinaCityEntity();
                    readEntity(cursor, city);
                    result.add(city);
                }
                return result;
            }
        });
    }

    /**
     * 替换所有城市
     *
     * @param cityList 城市集合
     */
    public void replaceAll(List<ChinaCityEntity> cityList) {
        // A null list leaves the table untouched. An empty list still clears the table and then
        // inserts nothing.
        if (cityList == null) {
            return;
        }
        // The caller's list is sorted in place, which needs ChinaCityEntity to be Comparable; rows
        // are then inserted in that sorted order.
        Collections.sort(cityList);
        // The array has the list's size, so the counter i fills exactly one slot per entity.
        ContentValues[] contentValuesArray = new ContentValues [cityList.size()];
        int i = 0;

        ContentResolver resolver = this.resolver;
        Uri uri = Uri.parse(StorageUri.rootUri + "table_china_city");
        // The delete runs before the values are built, so all existing city rows are gone before
        // the bulk insert adds the new set.
        resolver.delete(uri, null, null);
        for (ChinaCityEntity data : cityList) {
            ContentValues values = new ContentValues();
            fillValues(values, data);
            contentValuesArray[i++] = values;
        }
        resolver.bulkInsert(uri, contentValuesArray);
    }

    public void fillValues(ContentValues values, ChinaCityEntity entity) {
        values.put("name", entity.getCity());
        values.put("first_char", entity.getFirstChar());
        values.put("all_char", entity.getAllChar());
    }

    public void readEntity(Cursor cursor, ChinaCityEntity city) {
        city.setCity(cursor.getString(cursor.getColumnIndex("name")));
        city.setFirstChar(cursor.getString(cursor.getColumnIndex("first_char")));
        city.setAllChar(cursor.getString(cursor.getColumnIndex("all_char")));
    }
}
