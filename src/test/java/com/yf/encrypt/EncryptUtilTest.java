/*
 * Plays the server's part. Each test makes a key with generateKey, encrypts with EncryptUtil, and
 * decrypts with AES in ECB mode with PKCS5 padding, using the key's UTF-8 bytes as the AES key.
 */
package com.yf.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The sign-in values are readable by the server with the request's appKey alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptUtilTest {

    /**
     * A 16-character key of letters and digits gives 16 UTF-8 bytes, an AES-128 key; the
     * ciphertext arrives Base64-encoded.
     */
    private static String serverDecrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void accountAndPasswordDecryptWithTheKeySentAlong() throws Exception {
        String key = EncryptUtil.generateKey();

        String account = EncryptUtil.encrypt("13800138000", key);
        String password = EncryptUtil.encryptPassword("secret", key);

        // The account is encrypted as given, so decryption yields the number itself.
        assertEquals("13800138000", serverDecrypt(account, key));
        // The password travels as the MD5 digest of it, never as itself.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", serverDecrypt(password, key));
    }

    @Test
    public void eachRequestGetsItsOwnSixteenCharacterKey() {
        String first = EncryptUtil.generateKey();
        String second = EncryptUtil.generateKey();

        assertEquals(16, first.length());
        assertTrue(first.matches("[A-Za-z0-9]{16}"));
        assertNotEquals(first, second);
        // ECB uses no nonce, so equal plaintext under one key encrypts alike; the difference
        // checked here comes only from the two keys.
        assertNotEquals(EncryptUtil.encrypt("same", first), EncryptUtil.encrypt("same", second));
    }
}
