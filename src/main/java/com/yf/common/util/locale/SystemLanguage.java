package com.yf.common.util.locale;

import java.util.Locale;

/**
 * The phone's language as the watch numbers its languages: 0 Chinese, 1 English, 2 Italian,
 * 3 French, 4 Spanish, 5 German, 6 Indonesian. Any other language is given as English.
 */
public class SystemLanguage {

    public static int getLanguageId() {
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            return 0;
        } else if ("it".equals(language)) {
            return 2;
        } else if ("fr".equals(language)) {
            return 3;
        } else if ("es".equals(language)) {
            return 4;
        } else if ("de".equals(language)) {
            return 5;
        } else if ("in".equals(language) || "id".equals(language)) {
            return 6;
        }
        // English, and every language not listed above.
        return 1;
    }
}
