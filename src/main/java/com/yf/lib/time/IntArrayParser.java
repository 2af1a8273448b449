package com.yf.lib.time;

import android.text.TextUtils;

/**
 * Reads back an int array written as text by Arrays.toString, such as "[60, 70]".
 */
public final class IntArrayParser {

    private IntArrayParser() {
    }

    /**
     * "[60, 70]" gives {60, 70}; "[]", an empty or missing text gives an empty array.
     */
    public static int[] parseIntegers(String text) {
        if (TextUtils.isEmpty(text)) {
            return new int[0];
        }
        // The brackets are optional, so "60, 70" parses the same as "[60, 70]".
        String body = text.trim();
        if (body.startsWith("[")) {
            body = body.substring(1);
        }
        if (body.endsWith("]")) {
            body = body.substring(0, body.length() - 1);
        }
        body = body.trim();
        if (body.isEmpty()) {
            return new int[0];
        }
        String[] parts = body.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // An empty or non-numeric part, as in "[60,,70]", throws NumberFormatException.
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
