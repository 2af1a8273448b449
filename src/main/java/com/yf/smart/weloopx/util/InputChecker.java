package com.yf.smart.weloopx.util;

/**
 * Measures nickname text for the nickname fields, which cut it at a width of 14: a double-width
 * character (outside the one-byte range, as Chinese ones are) takes two places, any other one.
 */
public class InputChecker {

    /**
     * Whether the text is made of double-width characters only.
     */
    public static boolean isValid(String text) {
        // Null or empty text is invalid.
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // One character up to U+00FF fails the whole text: "张三" passes, "张3" fails.
            if (text.charAt(i) <= '\u00ff') {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the character is a Chinese one.
     */
    public static boolean isValid(char c) {
        // Only the range U+4E00 to U+9FA5 counts, both ends included.
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
