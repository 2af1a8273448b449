/*
 * Persists incoming call records in one table through a ContentResolver, mapping entities to
 * columns in fillValues and back in readEntity. The crank_call_from column splits rows into
 * groups: getLocalCalls reads value 0, getPendingUploads reads value 1, replaceFromServer rewrites
 * value 2, and markUploaded updates values 1 and 2. Rows are matched by phone number for lookup,
 * update and delete. The write methods catch and print exceptions from their resolver calls
 * instead of throwing, so callers get no signal that a write failed.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

public class CrankCallDao {
    private final String tag = "CrankCallListDao";
    private ContentResolver resolver;
    private Uri uri;

    public CrankCallDao(Context context) {
        resolver = context.getContentResolver();
        uri = StorageUri.buildRootUri("table_crank_call_list");
    }

    /**
     * 通过电话号码获取电话
     *
     * @param number 电话号码
     * @return IncomingCrankCallEntity crank call
     */
    public IncomingCrankCallEntity getByNumber(final String number) {
        // The fresh entity is both the default and the object the reader fills; when no row
        // matches, the loop below never runs and the entity keeps its initial fields.
        return CursorUtils.readOrDefaultFromSource(new IncomingCrankCallEntity(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(uri, null, "crank_call_phone_num = ?", new String[]{number}, null);
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object instance) {
                return readRow(cursor, (IncomingCrankCallEntity) instance);
            }

            public IncomingCrankCallEntity readRow(@NonNull Cursor cursor, IncomingCrankCallEntity result) {
                /* 遍历游标 */
                while (cursor.moveToNext()) {
                    readEntity(cursor, result);
                }
                return result;
            }
        });
    }

    /**
     * 插入入录电话
     *
     * @param entity IncomingCrankCallEntity
     */
    public void insert(IncomingCrankCallEntity entity) {
        ContentResolver resolver = this.resolver;
        try {
            ContentValues values = new ContentValues();
            // fillValues dereferences getCoordinate(), so an entity without a coordinate throws
            // here; the exception is only printed and nothing is inserted.
            fillValues(values, entity);
            resolver.insert(uri, values);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 获取未上传的电话
     *
     * @return data
     */
    public List<IncomingCrankCallEntity> getPendingUploads() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<IncomingCrankCallEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The cutoff is the time seven days back in milliseconds, compared against
                // crank_call_date, which readEntity reads as a long.
                long timeMillis = TimeUtil.getMillisDaysAgo(7);
                return resolver.query(uri, null, "crank_call_is_upload = 0"
                        + " and crank_call_from = 1"
                        + " and crank_call_date >= ?", new String[]{"" + timeMillis}, "crank_call_date desc limit 30");
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object instance) {
                return readRows(cursor, (ArrayList<IncomingCrankCallEntity>) instance);
            }

            public ArrayList<IncomingCrankCallEntity> readRows(@NonNull Cursor cursor, ArrayList<IncomingCrankCallEntity> result) {
                while (cursor.moveToNext()) {
                    IncomingCrankCallEntity entity = new IncomingCrankCallEntity();
                    readEntity(cursor, entity);
                    result.add(entity);
                }
                return result;
            }
        });
    }

    /**
     * 从Server端更新来电（会先删除以前的）
     *
     * @param result List<IncomingCrankCallEntity>
     */
    public void replaceFromServer(List<IncomingCrankCallEntity> result) {
        ContentResolver resolver = this.resolver;
        // The list must be non-null, because size() is called before the try block.
        ContentValues[] contentValuesArray = new ContentValues[result.size()];
        try {
            // Only rows in group 2 are removed; rows with from 0 or 1 stay.
            resolver.delete(uri, "crank_call_from = 2", null);
            int i = 0;
            for (IncomingCrankCallEntity entity : result) {
                ContentValues values = new ContentValues();
                // Each entity passed in is changed to from 2 before it is written, so the caller's
                // objects also carry that value afterwards.
                entity.setFrom(2);
                fillValues(values, entity);
                contentValuesArray[i++] = values;
            }
            resolver.bulkInsert(uri, contentValuesArray);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 将结果标记为上传结果
     *
     * @param result 电话列表
     * @param isUpload 上传结果
     */
    public void markUploaded(List<IncomingCrankCallEntity> result, int isUpload) {
        ContentResolver resolver = this.resolver;
        for (IncomingCrankCallEntity entity : result) {
            // The caller's entities are changed in place. An isUpload of 0 keeps a row eligible
            // for getPendingUploads, and any other value drops it from that query.
            entity.setIsUpload(isUpload);
            ContentValues values = new ContentValues();
            fillValues(values, entity);
            try {
                // Every column is rewritten from the entity on rows with this number in groups 1
                // and 2, and local rows with from 0 are not touched. Each update has its own try
                // block, so one failure does not stop the remaining entities.
                resolver.update(uri, values, "crank_call_phone_num = ? and (crank_call_from = 1" +
                        " or crank_call_from = 2)", new String[]{entity.getNumber()});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 删除电话
     *
     * @param number 电话号码
     */

    public void deleteByNumber(String number) {
        ContentResolver resolver = this.resolver;
        try {
            // Removes every row for the number, whatever its crank_call_from group.
            resolver.delete(uri, "crank_call_phone_num = ?", new String[]{number});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 获取本地来电列表
     *
     * @return list
     */
    public List<IncomingCrankCallEntity> getLocalCalls() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<IncomingCrankCallEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // Builds the same table URI that the uri field already holds.
                Uri uri = StorageUri.buildRootUri("table_crank_call_list");
                return resolver.query(uri, null, "crank_call_from = ?", new String[]{"0"}, "crank_call_date desc");
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object instance) {
                return readRows(cursor, (ArrayList<IncomingCrankCallEntity>) instance);
            }

            public ArrayList<IncomingCrankCallEntity> readRows(@NonNull Cursor cursor, ArrayList<IncomingCrankCallEntity> result) {
                while (cursor.moveToNext()) {
                    IncomingCrankCallEntity entity = new IncomingCrankCallEntity();
                    // These rows are read by the entity's own read method, not by readEntity.
                    entity.read(cursor);
                    result.add(entity);
                }
                return result;
            }
        });
    }

    /**
     * These column names must match the ones used in readEntity and in the query selections above,
     * and getCoordinate() must be non-null.
     */
    public void fillValues(ContentValues values, IncomingCrankCallEntity entity) {
        values.put("crank_call_amount", entity.getAmount());
        values.put("crank_call_partner_id", entity.getPartner_id());
        values.put("crank_call_slogan", entity.getSlogan());
        values.put("crank_call_icon", entity.getIcon());
        values.put("crank_call_address", entity.getAddress());
        values.put("crank_call_lng", entity.getCoordinate().getLng());
        values.put("crank_call_lat", entity.getCoordinate().getLat());
        values.put("crank_call_tag", entity.getTag());
        values.put("crank_call_name", entity.getName());
        values.put("crank_call_rating", entity.getRating());
        values.put("crank_call_photo", entity.getPhoto());
        values.put("crank_call_date", entity.getDate());
        values.put("crank_call_phone_num", entity.getNumber());
        values.put("crank_call_type", entity.getType());
        values.put("crank_call_from", entity.getFrom());
        values.put("crank_call_is_upload", entity.getIsUpload());

    }

    public void readEntity(Cursor cursor, IncomingCrankCallEntity result) {
        int amountColumnIndex = cursor.getColumnIndex("crank_call_amount");
        if (amountColumnIndex != 0) {
            result.setAmount(cursor.getInt(amountColumnIndex));
        }
        int partnerIdColumnIndex = cursor.getColumnIndex("crank_call_partner_id");
        if (partnerIdColumnIndex != 0) {
            result.setPartner_id(cursor.getInt(partnerIdColumnIndex));
        }
        int sloganIndex = cursor.getColumnIndex("crank_call_slogan");
        if (sloganIndex != 0) {
            result.setSlogan(cursor.getString(sloganIndex));
        }
        int iconIndex = cursor.getColumnIndex("crank_call_icon");
        if (iconIndex != 0) {
            result.setIcon(cursor.getString(iconIndex));
        }
        int addressIndex = cursor.getColumnIndex("crank_call_address");
        if (addressIndex != 0) {
            result.setAddress(cursor.getString(addressIndex));
        }
        int lngIndex = cursor.getColumnIndex("crank_call_lng");
        // A new Coordinate is built for each row and set on the entity, so a coordinate left from
        // an earlier row read into the same object is not kept.
        IncomingCrankCallEntity.Coordinate coordinate = new IncomingCrankCallEntity.Coordinate();
        if (lngIndex != 0) {
            coordinate.setLng(cursor.getInt(lngIndex));
        }
        int latIndex = cursor.getColumnIndex("crank_call_lat");
        if (latIndex != 0) {
            coordinate.setLat(cursor.getInt(latIndex));
        }
        result.setCoordinate(coordinate);
        int tagIndex = cursor.getColumnIndex("crank_call_tag");
        if (tagIndex != 0) {
            result.setTag(cursor.getString(tagIndex));
        }
        int nameIndex = cursor.getColumnIndex("crank_call_name");
        if (nameIndex != 0) {
            result.setName(cursor.getString(nameIndex));
        }
        int ratingIndex = cursor.getColumnIndex("crank_call_rating");
        if (ratingIndex != 0) {
            result.setRating(cursor.getInt(ratingIndex));
        }
        int photoIndex = cursor.getColumnIndex("crank_call_photo");
        if (photoIndex != 0) {
            result.setPhoto(cursor.getString(photoIndex));
        }
        int numberIndex = cursor.getColumnIndex("crank_call_phone_num");
        if (numberIndex != 0) {
            result.setNumber(cursor.getString(numberIndex));
        }
        int typeIndex = cursor.getColumnIndex("crank_call_type");
        if (typeIndex != 0) {
            result.setType(cursor.getInt(typeIndex));
        }
        int fromIndex = cursor.getColumnIndex("crank_call_from");
        if (fromIndex != 0) {
            result.setFrom(cursor.getInt(fromIndex));
        }
        int isUpload = cursor.getColumnIndex("crank_call_is_upload");
        if (isUpload != 0) {
            result.setIsUpload(cursor.getInt(isUpload));
        }
        int dateIndex = cursor.getColumnIndex("crank_call_date");
        if (dateIndex != 0) {
            // The date is read as a long of milliseconds, which matches the cutoff built in
            // getPendingUploads.
            long timeMillis = cursor.getLong(dateIndex);
            result.setDate(timeMillis);
        }
    }
}
