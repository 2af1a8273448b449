package com.yf.smart.weloopx.util;

/**
 * Checks profile text (nicknames and the like): letters of any script, digits, spaces, '_' and
 * '-' are allowed; emoji and other symbols are not.
 */
public class InputChecker {

    public static boolean isValid(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isValid(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValid(char c) {
        return Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-';
    }
}
