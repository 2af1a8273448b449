/*
 * Splits a URI path into database, table and key from its first three segments, lowercasing each.
 * Segments that are absent leave their field null, and any further segments are ignored.
 */
package com.yf.lib.util.db;

import android.net.Uri;

import java.util.List;

/**
 * Uri地址分解处理类
 *
 */
public class UriPath {
    private String database;
    private String table;
    private String key;

    public UriPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if (size >= 1) {
            database = segments.get(0).toLowerCase();
            if (size >= 2) {
                table = segments.get(1).toLowerCase();
                if (size >= 3) {
                    key = segments.get(2).toLowerCase();
                }
            }
        }
    }


    /**
     * Joins the names with a slash and parses the result without adding a scheme or authority, so
     * user and steps give user/steps.
     */
    public static Uri buildUri(String database, String table) {
        return Uri.parse(database + "/" + table);
    }


    public String getDatabase() {
        return database;
    }


    public String getTable() {
        return table;
    }


    public String getKey() {
        return key;
    }
}
