/*
 * The three md5 overloads share one path: newDigest gets a fresh MD5 MessageDigest, the bytes are
 * fed in, and toHex turns the 16-byte result into 32 hex characters. verify builds on the file
 * overload and turns read failures into false. Md5Utils reuses newDigest and toHex, which is why
 * they are package-visible.
 */
package com.yf.smart.weloopx.core.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lowercase hex MD5 of files, byte arrays and text (text as UTF-8), for download checks and
 * cache keys.
 */
public class FileMd5Utils {

    public static String md5(byte[] data) {
        MessageDigest digest = newDigest();
        digest.update(data);
        return toHex(digest.digest());
    }

    public static String md5(String text) {
        try {
            return md5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps a checked exception that
            // cannot occur.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(File file) throws IOException {
        MessageDigest digest = newDigest();
        // read returns -1 at end of file, which ends the loop; the finally closes the stream even
        // when reading throws, and the IOException then passes on to the caller.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    /**
     * True when the file's MD5 equals md5 (any letter case); false when it differs or the file
     * can't be read.
     */
    public static boolean verify(File file, String md5) {
        if (file == null || md5 == null) {
            return false;
        }
        try {
            return md5(file).equalsIgnoreCase(md5);
        } catch (IOException e) {
            return false;
        }
    }

    static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because shifting a negative byte sign-extends; for 0xA5 (-91) the
            // high nibble gives 'a', the low gives '5', so "a5".
            out[i * 2] = digits[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = digits[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
