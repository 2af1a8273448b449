/*
 * Keeps advertisement records in a per-user table keyed in practice by the pair of image URL and
 * go URL. save deletes any row with the same pair and then inserts the new values, leaving one row
 * per pair. queryByUrls looks up that pair, and queryLatest takes the row with the highest id.
 * Both lookups fill a fresh NeoAdEntity from the first row, or return it unfilled when there is
 * none.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

public class NeoAdDBUtil extends BaseDao {
    private Uri tableUri;

    public NeoAdDBUtil(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_ad", userId);
    }

    /**
     * The image and go URLs, jump count, cache path and last-seen time in milliseconds are
     * written. These are the same five columns that fromCursor reads back.
     */
    public void toValues(ContentValues values, NeoAdEntity entity) {
        values.put("label_ad_gourl", entity.getGourl());
        values.put("label_ad_imageurl", entity.getImgurl());
        values.put("label_ad_jump_times", entity.getJumpTimes());
        values.put("label_ad_cache_path", entity.getCachePath());
        values.put("label_ad_last_see_time", entity.getLastSeeTimeMills());

    }

    public void fromCursor(Cursor cursor, NeoAdEntity entity) {
        entity.setGourl(cursor.getString(cursor.getColumnIndex("label_ad_gourl")));
        entity.setImgurl(cursor.getString(cursor.getColumnIndex("label_ad_imageurl")));
        entity.setJumpTimes(cursor.getInt(cursor.getColumnIndex("label_ad_jump_times")));
        entity.setLastSeeTimeMills(cursor.getLong(cursor.getColumnIndex("label_ad_last_see_time")));
        entity.setCachePath(cursor.getString(cursor.getColumnIndex("label_ad_cache_path")));
    }


    public void save(NeoAdEntity neoAdEntity) {
        ContentValues values = new ContentValues();

        // Deleting by the same image/go URL pair before inserting keeps a single row per ad
        // instead of letting saves pile up.
        resolver.delete(tableUri, "label_ad_imageurl = ? and label_ad_gourl = ?", new String[]{neoAdEntity.getImgurl(), neoAdEntity.getGourl()});

        toValues(values, neoAdEntity);

        resolver.insert(tableUri, values);
    }

    /**
     * The same URL pair is used as in save. When no row matches, an empty NeoAdEntity is returned
     * rather than null.
     */
    public NeoAdEntity queryByUrls(final String imageUrl, final String gourl) {
        return CursorUtils.readOrDefaultFromSource(new NeoAdEntity(), new CursorSource() {

            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri, null, "label_ad_imageurl = ? and label_ad_gourl = ?", new String[]{imageUrl, gourl}, null);
            }
        }, new RowReader() {

            @Override
            public Object onRead(@NonNull Cursor cursor, Object result) {
                return readEntity(cursor, (NeoAdEntity) result);
            }

            public NeoAdEntity readEntity(@NonNull Cursor cursor, NeoAdEntity result) {
                while (cursor.moveToNext()) {
                    fromCursor(cursor, result);
                    break;
                }
                return result;
            }
        });
    }

    public NeoAdEntity queryLatest() {
        return CursorUtils.readOrDefaultFromSource(new NeoAdEntity(), new CursorSource() {

            @Override
            public Cursor onGetCursor() {
                // The LIMIT clause is placed in the sort string, so the query returns at most the
                // one row with the highest id.
                return resolver.query(tableUri, null, null, null, "id desc LIMIT 1 OFFSET 0");
            }
        }, new RowReader() {

            @Override
            public Object onRead(@NonNull Cursor cursor, Object result) {
                return readEntity(cursor, (NeoAdEntity) result);
            }

            public NeoAdEntity readEntity(@NonNull Cursor cursor, NeoAdEntity result) {
                // Only the first row is read, and the break stops the loop after it.
                while (cursor.moveToNext()) {
                    fromCursor(cursor, result);
                    break;
                }
                return result;
            }
        });
    }
}
