package com.yf.smart.weloopx.core.digest;

import java.io.UnsupportedEncodingException;

/**
 * Lowercase hex MD5 of UTF-8 text, used to sign the WeChat step sync.
 */
public class Md5Utils {

    public String md5(String text) {
        try {
            // Same digest and hex form as FileMd5Utils.md5(String), so both return the same string
            // for the same text.
            return FileMd5Utils.toHex(FileMd5Utils.newDigest().digest(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
