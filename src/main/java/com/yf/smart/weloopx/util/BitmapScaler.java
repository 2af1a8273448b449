package com.yf.smart.weloopx.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales bitmaps and writes them to files.
 */
public class BitmapScaler {

    /**
     * Scales the bitmap so its width is the given size, keeping its aspect ratio.
     */
    public static Bitmap scale(Bitmap bitmap, float width) {
        // These cases return the same bitmap, not a copy.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(width));
        // A 1080x1920 bitmap scaled to width 540 becomes 540x960. Each side is at least 1, because
        // createScaledBitmap rejects zero sizes.
        int h = Math.max(1, Math.round(bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Writes the bitmap as a JPEG; returns the file, or null when it cannot be written.
     */
    public static File saveToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // A failed mkdirs shows up as an IOException from the stream, which returns null.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
