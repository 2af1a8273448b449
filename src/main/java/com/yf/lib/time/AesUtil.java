/*
 * Encrypts and decrypts byte arrays with AES in ECB mode without cipher padding, so both inputs
 * are prepared here first. padBytes grows the data with zero bytes to a multiple of 16, and padKey
 * cuts or space-fills the key to 16 characters before getBytes turns it into key bytes. Any cipher
 * failure prints its stack trace and gives a null result, so callers must check for null.
 */
package com.yf.lib.time;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static byte[] encrypt(byte[] src, String key) {
        src = padBytes(src);
        String transformation = getTransformation(key);
        key = padKey(key);
        try {
            // getBytes uses the platform default charset; 16 ASCII characters give the 16-byte key
            // that AES-128 needs.
            byte[] keyBytes = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher mCipher = Cipher.getInstance(transformation);
            mCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // The padded input is whole 16-byte blocks, as NoPadding requires; 20 input bytes are
            // encrypted as 32.
            return mCipher.doFinal(src);
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvalidKeyException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalBlockSizeException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (BadPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    public static byte[] decrypt(byte[] src, String key) {
        // Null or empty input yields null before any key handling.
        if (src== null||src.length<1) {
            return null;
        }
            try {
                 String transformation = getTransformation(key);
                // Ciphertext from encrypt is already block aligned, so this leaves it as is; the
                // plaintext returned keeps encrypt's trailing zero bytes, since NoPadding removes
                // nothing.
                src = padBytes(src);
                byte[] keyBytes = padKey(key).getBytes();


                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher mCipher = Cipher.getInstance(transformation);
                mCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                return mCipher.doFinal(src);
            } catch (NoSuchAlgorithmException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (NoSuchPaddingException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InvalidKeyException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalBlockSizeException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (BadPaddingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        return null;
    }

    private static byte[] padBytes(byte[] bytes) {
        int remainder = bytes.length % 16;
        if (remainder == 0) {
            // Aligned input, an empty array included, comes back as the same array, not a copy.
            return bytes;
        }
        // Rounds up to the next block: 20 bytes leave remainder 4, so 20 - 4 + 16 = 32.
        int finalLen = bytes.length - remainder + 16;
        byte[] b = new byte[finalLen];
        System.arraycopy(bytes, 0, b, 0, bytes.length);
        //剩余位默认填充byte：0
        return b;
    }

    /**
     * Keys over 16 characters keep their first 16; a 3-character key gets 16 - 3 = 13 spaces
     * appended.
     */
    private static String padKey(String key) {
        if(key.length()>16) return key.substring(0, 16);
        if(key.length()%16 ==0) return key;
        StringBuilder keyBuilder = new StringBuilder(key);
        int remainder = key.length() % 16;
        int appendNum = 16 - remainder;
        for (int i = 0; i < appendNum; i++) {
            keyBuilder.append(" ");
        }
        return keyBuilder.toString();
    }

    private static String getTransformation(String key){
        /*
        * 1. 模式：ECB，无填充
        * 2. 数据由padBytes补0至16字节的整数倍
        * 3. 密钥由padKey截取或用空格补足16个字符
        * */
        return "AES/ECB/NoPadding";
    }
}
