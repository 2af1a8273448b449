package com.yf.lib.bluetooth.util;

import java.io.File;

/**
 * File helpers of the sync data cache.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * When the file was last changed; for a directory, the latest change of the directory or of
     * anything in it.
     */
    public static long getLastModified(File file) {
        long latest = file.lastModified();
        // listFiles gives null when the directory cannot be read; such a directory counts only its
        // own time.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                latest = Math.max(latest, getLastModified(child));
            }
        }
        return latest;
    }

    /**
     * Deletes the file, or the directory with everything in it. Returns whether it is gone.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored. If one is left, the directory's own delete
                // fails and the return value shows it.
                deleteFile(child);
            }
        }
        // A file that is already gone counts as deleted.
        return !file.exists() || file.delete();
    }
}
