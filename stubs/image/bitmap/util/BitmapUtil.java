// Stand-in for the image helper library's BitmapUtil (image.bitmap.util): decodes an image file
// scaled down to a size.
package image.bitmap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes the file no larger than width x height, keeping its proportions; with crop the image
     * fills width x height exactly, cut around its centre. Null when the file is not an image.
     */
    public static Bitmap decodeFile(String path, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        float scaleX = (float) width / decoded.getWidth();
        float scaleY = (float) height / decoded.getHeight();
        float scale = crop ? Math.max(scaleX, scaleY) : Math.min(Math.min(scaleX, scaleY), 1f);
        int scaledWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
        if (!crop) {
            return scaled;
        }
        int cropWidth = Math.min(width, scaledWidth);
        int cropHeight = Math.min(height, scaledHeight);
        return Bitmap.createBitmap(scaled, (scaledWidth - cropWidth) / 2, (scaledHeight - cropHeight) / 2, cropWidth, cropHeight);
    }
}
