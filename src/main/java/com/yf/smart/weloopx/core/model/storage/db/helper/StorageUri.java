package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class StorageUri {

    public static String authority;

    public static String rootUri;
    public static String userUri;
    public static String testUri;


    /**
     * Must be called before any build method, or the built URIs start with the text "null".
     */
    public static void setAuthority(String authorityStr) {
        authority = authorityStr;

        rootUri = "content://" + authority + "/root/";
        userUri = "content://" + authority + "/user/";
        testUri = "content://" + authority + "/test/";
    }

    /**
     * A null mobile or table becomes empty; mobile "138" with table "t" gives ".../user/138/t".
     */
    public static Uri buildUserUri(String mobile, String tableName) {
        if (mobile == null) mobile = "";
        if (tableName == null) tableName = "";
        return Uri.parse(userUri + mobile + "/" + tableName);
    }

    public static Uri buildRootUri(String tableName) {
        return Uri.parse(rootUri + tableName);
    }


    private Uri uri;
    private String firstSegment; // root, user or test
    private String secondSegment; // user name for user uris, table for root uris
    private String thirdSegment; // table for user uris

    /**
     * Segments are lowercased, so callers matching table or user names must use lower case too.
     */
    public StorageUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int size = segments.size();

        this.uri = uri;

        if (size >= 1) {
            firstSegment = segments.get(0).toLowerCase();

            if (size >= 2) {
                secondSegment = segments.get(1).toLowerCase();

                if (size >= 3) {
                    thirdSegment = segments.get(2).toLowerCase();
                }
            }
        }
    }

    /**
     * Needs the path user/<name>/<table> with neither name nor table empty.
     */
    public boolean isValidUserUri() {
        return "user".equals(getFirstSegment())
                && !TextUtils.isEmpty(getThirdSegment())
                && !TextUtils.isEmpty(getSecondSegment());
    }

    /**
     * @return the first path segment in lower case, or null if the path is empty
     */
    public String getFirstSegment() {
        return firstSegment;
    }

    /**
     * @return the second path segment in lower case, or null if missing
     */
    public String getSecondSegment() {
        return secondSegment;
    }

    /**
     * @return the third path segment in lower case, or null if missing
     */
    public String getThirdSegment() {
        return thirdSegment;
    }

    public Uri getUri() {
        return uri;
    }

}
