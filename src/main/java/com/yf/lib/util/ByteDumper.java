package com.yf.lib.util;

import com.yf.lib.time.BytesUtil;

/**
 * Bytes as text for logs: their count and their hex digits.
 */
public final class ByteDumper {

    private ByteDumper() {
    }

    public static String dump(byte[] data) {
        // A null array prints as the word null instead of throwing.
        if (data == null) {
            return "null";
        }
        return "[" + data.length + "] " + BytesUtil.toHex(data);
    }
}
