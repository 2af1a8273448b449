/*
 * Reads manifest meta-data through the PackageManager, extracts one file from a zip, and reads a
 * file as UTF-8 text; unzip and readFileToString both stream through the shared copy helper and
 * throw IO errors to the caller.
 */
package com.yf.smart.weloopx.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Manifest meta-data and the downloaded harass-list package (a zip holding one text file).
 */
public class PackageFileUtils {

    /**
     * The application's meta-data value for key, as text; null when it is not set.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            // GET_META_DATA is needed; without it ApplicationInfo.metaData is left null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            // Non-text values are turned into text, so an integer meta-data value 3 comes back as
            // "3".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Extracts the zip's first file entry into destDir under the name fileName.
     */
    public static File unzip(String zipPath, String destDir, String fileName) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, fileName);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            // Only the first non-directory entry is written, under fileName whatever its name
            // inside the zip; later entries are not read, and an existing file with that name is
            // overwritten.
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    os.close();
                }
                return out;
            }
        } finally {
            in.close();
        }
        // Reached when the zip has no entries or only folder entries.
        throw new IOException("no file in " + zipPath);
    }

    public static String readFileToString(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            // The whole file is held in memory before decoding.
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // On a ZipInputStream read returns -1 at the end of the current entry, so copy writes just
        // that entry.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
