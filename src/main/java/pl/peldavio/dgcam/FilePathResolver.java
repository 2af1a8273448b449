package pl.peldavio.dgcam;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Surface;

/**
 * Turns the Uri a gallery or file picker returns into the path of the file on the device, and tells
 * how far the screen is turned, for the camera.
 */
public class FilePathResolver {

    /**
     * Document Uris of the external storage, downloads and media providers, content Uris of the
     * media store and file Uris; null when the Uri names no file on the device.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/photo.jpg": a path below the primary external storage
                String[] parts = documentId.split(":", 2);
                // split always gives at least one element, so parts[0] is there, and the length
                // check guards parts[1]. Volumes other than primary give null.
                if ("primary".equalsIgnoreCase(parts[0]) && parts.length == 2) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                long id;
                try {
                    // A download document id that is not a plain number gives null rather than a
                    // NumberFormatException.
                    id = Long.parseLong(documentId);
                } catch (NumberFormatException e) {
                    return null;
                }
                // The numeric id is looked up as a row of the public downloads table.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        id);
                return queryDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42": the media type and the row id
                String[] parts = documentId.split(":", 2);
                Uri contentUri;
                if ("image".equals(parts[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(parts[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // The row id goes in as a selection argument instead of being pasted into the
                // selection.
                return queryDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
            }
            return null;
        }
        // Any other content Uri is asked for its data column directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        return null;
    }

    /**
     * The same as {@link #getPath}: the path of the picked file, or null.
     */
    public static String resolvePath(Context context, Uri uri) {
        // A null Uri gives null before getPath touches it.
        if (uri == null) {
            return null;
        }
        return getPath(context, uri);
    }

    /**
     * How far the activity's display is turned from its natural orientation: 0, 90, 180 or 270
     * degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        // ROTATION_0 falls through to the default and gives 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * How far the device is turned from its natural orientation, in degrees (0 to 359); the
     * screen follows the device, so this is the display's rotation.
     */
    public static int getDeviceRotation(Activity activity) {
        // Only the display's four steps, 0, 90, 180 and 270, come back.
        return getDisplayRotation(activity);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // A null cursor or an empty result gives null. With several rows, the first one wins.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
