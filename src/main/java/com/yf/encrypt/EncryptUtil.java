package com.yf.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the sign-in values a request sends: each request makes a fresh key, the values are
 * AES-encrypted with it (Base64 text), and the key goes along as the request's appKey. A password
 * is sent as the encrypted MD5 digest of the password, never as itself.
 */
public class EncryptUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new random key of 16 letters and digits (an AES-128 key as text).
     */
    public static String generateKey() {
        StringBuilder sb = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            // Picks from 62 ASCII characters with SecureRandom. 16 of them are 16 UTF-8 bytes, the
            // length of an AES-128 key.
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The text encrypted with the key (AES/ECB/PKCS5Padding) as Base64; null for a null text.
     */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES takes keys of only 16, 24 or 32 bytes. Any other key length fails here and
            // surfaces as IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            // NO_WRAP keeps the Base64 on one line, with no line breaks inside the request value.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lowercase hex MD5 digest of the password, encrypted with the key; null for a null
     * password.
     */
    public static String encryptPassword(String password, String key) {
        if (password == null) {
            return null;
        }
        return encrypt(md5(password), key);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, high half first, so the digest is 32
                // characters. The & 0x0F drops the sign of negative bytes: 0xA3 gives "a3".
                sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
