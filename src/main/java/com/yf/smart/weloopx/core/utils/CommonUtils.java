package com.yf.smart.weloopx.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the login, log upload and camera screens.
 */
public class CommonUtils {

    // Mainland mobile numbers: 11 digits starting with 1.
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * The app's versionName, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be missing from the package, so callers always get a string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPhoneNumber(String phone) {
        // Trims before matching, so a number with spaces around it passes. Null or empty text
        // fails without running the pattern.
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text; length 16 gives the middle 16 digits of the 32-digit
     * form. A null text is digested as "".
     */
    public static String md5(String text, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xFF stops negative bytes from printing as ffffff... Locale.US keeps the
                // digits ASCII.
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            String hex = sb.toString();
            // Characters 8 to 23 of the 32 give the 16-digit form. Any other length returns all 32
            // digits.
            return length == 16 ? hex.substring(8, 24) : hex;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The Java platform must support MD5 and UTF-8, so this is only reached on a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        // Example: 3725 s is 1 h, 2 min and 5 s, giving "1:02:05". 125 s gives "02:05".
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The bitmap cut to a circle (the largest one its shorter side allows), for head pictures.
     */
    public Bitmap toRoundedCorner(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn, so everything outside becomes
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Takes the centre square of the longer side. A 200x300 bitmap uses rows 50 to 249.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
