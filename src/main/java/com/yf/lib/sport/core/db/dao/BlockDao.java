/*
 * Reads and writes raw data blocks for one person through the content resolver, against a
 * table_block URI rebuilt on each call from the stored person key. Rows are in effect keyed by
 * timestamp and block type: insert first deletes any row with the same pair, while insertAll does
 * not. Each query pairs a CursorSource with a RowReader and passes them to CursorUtils, which
 * returns the reader's result, or null or a default list. fillValues and fromCursor map between
 * BlockEntity fields and columns. The is_submit flag splits blocks into those listUnsubmitted
 * returns and those markSubmitted has flagged.
 */
package com.yf.lib.sport.core.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.core.db.SportDbSchema;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;

import java.util.ArrayList;
import java.util.List;

public class BlockDao {
    private final String TAG = "BlockDao";
    private final String timestampSelection = "timestamp = ? and block_type = ? ";
    private final String rangeSelection = "timestamp between ? and ? and block_type = ?";

    private Context context;
    private ContentResolver resolver;
    private String userKey;

    public BlockDao(Context context, String personKey) {
        this.context = context;
        this.userKey = personKey;
        resolver = context.getContentResolver();
    }

    /**
     * Built on every call from context and userKey, which are fixed at construction.
     */
    private Uri getTableUri() {
        return SportDbSchema.buildUri(context, "table_block", userKey);
    }

    public void insert(BlockEntity datum) {
        // replaces any stored block with the same timestamp and type
        deleteByTimestamp(datum.getTimestampInSecond(), datum.getBlockType());
        // The block must be non-null here, because fillValues reads its length.
        ContentValues values = new ContentValues();
        fillValues(values, datum);
        resolver.insert(getTableUri(), values);
    }

    /**
     * Entities whose block is null are skipped. Unlike insert, nothing is deleted first, so
     * several rows with the same timestamp and type can build up.
     */
    public void insertAll(List<BlockEntity> data) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (int i = 0; i < data.size(); i += 1) {
            ContentValues values = new ContentValues();
            BlockEntity entity = data.get(i);
            if (entity.getBlock() != null) {
                fillValues(values, entity);
                valuesList.add(values);
            }
        }

        // An empty list, or one with only null blocks, makes no resolver call at all.
        if (valuesList.size() > 0) {
            ContentValues[] arr = new ContentValues[valuesList.size()];
            valuesList.toArray(arr);
            resolver.bulkInsert(getTableUri(), arr);
        }
    }

    /**
     * Returns the block of this uuid and type with the earliest timestamp, or null when none
     * matches, because the rows are sorted ascending and the reader keeps only the first.
     */
    public BlockEntity findFirstByUuid(final String uuid, final int blockType) {
        CursorSource source = new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(getTableUri(), null,
                        "uuid=? and block_type=?",
                        new String[]{uuid, "" + blockType},
                        "timestamp asc"
                );
            }

        };

        RowReader<BlockEntity> reader = new RowReader<BlockEntity>() {
            @Override
            public BlockEntity onRead(@NonNull Cursor cursor, BlockEntity obj) {
                BlockEntity entity = null;
                // moveToNext returns false on an empty cursor, which leaves entity null.
                if (cursor.moveToNext()) {
                    entity = fromCursor(cursor);
                }
                return entity;
            }
        };

        return CursorUtils.readFirstOrNull(source, reader);
    }

    /**
     * No sort order is given, so when several rows share the pair, for example after insertAll,
     * which row comes back is left to SQLite.
     */
    public BlockEntity findByTimestamp(long timestamp, int blockType) {
        final String selection = "timestamp = ? and block_type = ? ";
        final String[] selectionArgs = new String[]{timestamp + "", blockType + ""};

        CursorSource source = new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(getTableUri(), null, selection, selectionArgs, null);
            }

        };

        RowReader<BlockEntity> reader = new RowReader<BlockEntity>() {
            @Override
            public BlockEntity onRead(@NonNull Cursor cursor, BlockEntity obj) {
                BlockEntity entity = null;
                if (cursor.moveToNext()) {
                    entity = fromCursor(cursor);
                }
                return entity;
            }
        };

        return CursorUtils.readFirstOrNull(source, reader);
    }

    /**
     * SQL between includes both bounds, so 100 to 200 matches rows at 100 and at 200. The rows
     * come oldest first, and the reader appends them to the list passed as the default.
     */
    public List<BlockEntity> listUnsubmitted(final long timestampStart, final long timestampEnd, final int blockType) {
        List<BlockEntity> entities = CursorUtils.readOrDefaultFromSource(new ArrayList<BlockEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(getTableUri(), null,
                        "is_submit=? and " +
                                "block_type =? and " +
                                "timestamp between ? and ?",
                        new String[]{"0", blockType + "", timestampStart + "", timestampEnd + ""},
                        "timestamp asc"
                );
            }

        }, new RowReader<ArrayList<BlockEntity>>() {
            @Override
            public ArrayList<BlockEntity> onRead(@NonNull Cursor cursor, ArrayList<BlockEntity> obj) {
                while (cursor.moveToNext()) {
                    obj.add(fromCursor(cursor));
                }
                return obj;
            }
        });
        return entities;
    }

    /**
     * Sets is_submit to 1 for every block of this type in the inclusive range, including blocks
     * stored after an earlier listUnsubmitted call with the same bounds.
     */
    public void markSubmitted(long timestampStart, long timestampEnd, int blockType) {
        ContentValues values = new ContentValues();
        values.put("is_submit", 1);
        resolver.update(getTableUri(), values,
                "block_type =? and " +
                        "timestamp between ? and ?",
                new String[]{blockType + "", timestampStart + "", timestampEnd + ""});
    }

    /**
     * Any exception from the resolver is logged and swallowed, so insert goes on to its insert
     * even when this delete fails.
     */
    public void deleteByTimestamp(long timestamp, int blockType) {
        try {
            resolver.delete(getTableUri(),
                    "block_type = ? and " + "timestamp = ?",
                    new String[]{blockType + "", timestamp + ""});
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike listUnsubmitted, this returns both submitted and unsubmitted blocks of the type in
     * the inclusive range, oldest first.
     */
    public List<BlockEntity> listInRange(final long startTimestamp, final long endTimestamp, final int blockType) {
        Logger.debug(TAG, "getBlocks : " + startTimestamp + " - " + endTimestamp);
        CursorSource source = new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(getTableUri(), null,
                        "block_type =? and " +
                                "timestamp between ? and ?",
                        new String[]{blockType + "", startTimestamp + "", endTimestamp + ""},
                        "timestamp asc"
                );
            }

        };
        RowReader<ArrayList<BlockEntity>> reader = new RowReader<ArrayList<BlockEntity>>() {
            @Override
            public ArrayList<BlockEntity> onRead(@NonNull Cursor cursor, ArrayList<BlockEntity> obj) {
                while (cursor.moveToNext()) {
                    obj.add(fromCursor(cursor));
                }
                return obj;
            }
        };
        return CursorUtils.readOrDefaultFromSource(new ArrayList<BlockEntity>(), source, reader);
    }

    /**
     * id is left out so the autoincrement column assigns it. is_submit is stored as 1 or 0, and
     * the log line reads the block length, so the block must be non-null.
     */
    public void fillValues(ContentValues values, BlockEntity dailyDatum) {
        values.put("timestamp", dailyDatum.getTimestampInSecond());
        values.put("content_block", dailyDatum.getBlock());
        Logger.infoAndRecord(TAG, " save sport data block size = " + dailyDatum.getBlock().length);
        values.put("uuid", dailyDatum.getUuid());
        values.put("block_type", dailyDatum.getBlockType());
        values.put("is_submit", dailyDatum.getIsSubmit() ? 1 : 0);
    }

    /**
     * Reverses fillValues and also reads the generated id. is_submit is true only for a stored
     * value of exactly 1.
     */
    public BlockEntity fromCursor(Cursor cursor) {
        BlockEntity datum = new BlockEntity();
        datum.setId(cursor.getInt(cursor.getColumnIndex("id")));
        datum.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        datum.setTimestampInSecond(cursor.getLong(cursor.getColumnIndex("timestamp")));
        datum.setBlock(cursor.getBlob(cursor.getColumnIndex("content_block")));
        datum.setBlockType(cursor.getInt(cursor.getColumnIndex("block_type")));
        datum.setIsSubmit(cursor.getInt(cursor.getColumnIndex("is_submit")) == 1);

        return datum;
    }
}
