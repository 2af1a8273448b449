/*
 * Creates app folders, deletes folder trees, writes and copies files and builds flat zips over
 * java.io streams with an 8 KB copy buffer. deleteRecursively and deleteChildren call each other
 * to walk a tree depth-first. writeBytes and copyFile first create missing parent folders and
 * close their streams in finally through closeQuietly.
 */
package com.yf.smart.weloopx.core.utils;

import android.content.Context;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for the log upload, EPO cache and share images. Apart from zipFile, failures are
 * logged and reported through the return value.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The app's external folder of the given type, or the same name under the internal files
     * folder when no external storage is there. The folder is created when missing.
     */
    public static File getAppDir(Context context, String type) {
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files folder is the fallback.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean deleteRecursively(File file) {
        // Nothing to delete counts as success, so a null or already missing file returns true.
        if (file == null || !file.exists()) {
            return true;
        }
        // Children go first because a folder that still has entries cannot be deleted; for a plain
        // file listFiles gives null and deleteChildren returns at once.
        deleteChildren(file);
        return file.delete();
    }

    /**
     * Empties a folder and keeps the folder itself.
     */
    public static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    public static boolean writeBytes(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing content of the file.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "writeBytes " + file + " failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean copyFile(File src, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            // Loops until read returns -1 at end of file; a missing src throws
            // FileNotFoundException, an IOException, so it comes back as false.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "copyFile " + src + " failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Packs one file, or the files of a folder, into a zip at zipPath and returns the zip.
     */
    public static File zipFile(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        File zip = new File(zipPath);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // A folder gives only its direct regular files, each stored under its bare name, so a
            // folder holding a.log and sub/ makes a zip with the single entry a.log; a plain file
            // gives one entry.
            File[] files = src.isDirectory() ? src.listFiles() : new File[]{src};
            // listFiles returns null when the folder can't be listed, which leaves an empty zip.
            if (files != null) {
                byte[] buf = new byte[8192];
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new FileInputStream(file);
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            }
        } finally {
            // Closing in finally finishes the zip even when reading a file fails, before the
            // exception leaves the method.
            out.close();
        }
        return zip;
    }

    /**
     * A failing close is ignored so it cannot replace the result or exception already chosen in
     * the try block.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
