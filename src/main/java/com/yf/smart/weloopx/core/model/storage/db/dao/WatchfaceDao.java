/*
 * Stores watch face descriptions in a watch face table behind a content provider, and reads one
 * back by its number. saveWatchfaces turns each entity into a ContentValues row and sends the
 * whole batch in a single bulkInsert. getWatchface queries the no column with a fixed projection
 * and maps the first matching row back onto an entity, or returns null when none matches. Both
 * methods share the table URI and the content resolver set up in the constructor.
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
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.List;

public class WatchfaceDao {
    private final String TAG = "WatchfaceDBUtil";
    /**
     * Content URI of the watch face table, built from the shared root URI.
     */
    private Uri watchfaceUri;
    private ContentResolver contentResolver;

    public WatchfaceDao(Context context) {
        watchfaceUri = Uri.parse(StorageUri.rootUri + "table_watchface");
        contentResolver = context.getContentResolver();
    }

    /**
     * Null or empty lists return without touching the provider. No existing-row check is made
     * here; every entity becomes a new row passed to bulkInsert.
     */
    public void saveWatchfaces(List<WatchfaceEntity> watchface) {
        if (watchface == null || watchface.isEmpty()) {
            return;
        }
        // index moves alongside the for-each loop so cvs is filled in list order; a list of three
        // entities fills cvs[0], cvs[1] and cvs[2], matching the array size.
        int index = 0;
        ContentValues[] cvs = new ContentValues[watchface.size()];
        for (WatchfaceEntity item : watchface) {
            ContentValues cv = new ContentValues();
            cvs[index] = cv;
            cv.put("no", item.getWatchNo());
            cv.put("name", item.getWatchName());
            cv.put("authors", item.getAuthor());
            cv.put("download_count", item.getDownloadCount());
            cv.put("bin_url", item.getWatchfaceBinURL());
            cv.put("img_url", item.getWatchfaceImageURL());
            // The entity's id is kept in server_id, and getWatchface reads it back with getInt.
            cv.put("server_id", item.getId());
            cv.put("type", item.getWatchClass());
            cv.put("upload_url", item.getWatchfaceUploadFileURL());
            index++;
        }
        contentResolver.bulkInsert(watchfaceUri, cvs);
    }

    /**
     * readFirstOrNull gets a cursor source selecting the nine stored columns for rows whose no
     * equals watchfaceNo, and a reader that maps the first row.
     */
    public WatchfaceEntity getWatchface(final String watchfaceNo) {
        return CursorUtils.readFirstOrNull(
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        return contentResolver.query(watchfaceUri, new String[]{
                                        "no",
                                        "name",
                                        "authors",
                                        "download_count",
                                        "bin_url",
                                        "img_url",
                                        "server_id",
                                        "type",
                                        "upload_url"
                                },
                                "no=?",
                                new String[]{watchfaceNo},
                                null,
                                null);
                    }
                }, new RowReader<WatchfaceEntity>() {
                    @Override
                    public WatchfaceEntity onRead(@NonNull Cursor c, WatchfaceEntity defValue) {
                        return readWatchface(c, defValue);
                    }

                    // Returns null when the cursor has no rows, so a missing watch face gives null
                    // rather than an empty entity. Each column read here must appear in the
                    // projection above, since getColumnIndex looks them up by name.
                    public WatchfaceEntity readWatchface(@NonNull Cursor c, WatchfaceEntity defValue) {
                        if (c.moveToFirst()) {
                            WatchfaceEntity watchface = new WatchfaceEntity();
                            watchface.setWatchNo(c.getString(c.getColumnIndex("no")));
                            watchface.setWatchName(c.getString(c.getColumnIndex("name")));
                            watchface.setAuthor(c.getString(c.getColumnIndex("authors")));
                            watchface.setDownloadCount(c.getInt(c.getColumnIndex("download_count")));
                            watchface.setWatchfaceBinURL(c.getString(c.getColumnIndex("bin_url")));
                            watchface.setId(c.getInt(c.getColumnIndex("server_id")));
                            watchface.setWatchClass(c.getString(c.getColumnIndex("type")));
                            watchface.setWatchfaceUploadFileURL(c.getString(c.getColumnIndex("upload_url")));
                            watchface.setWatchfaceImageURL(c.getString(c.getColumnIndex("img_url")));
                            return watchface;
                        }
                        return null;
                    }
                });
    }
}
