package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 突出显示数字的TextView：数字用数字字体和原字号显示，单位等其它文字缩小显示
 */
public class OutstandingNumberTextView extends TextView {

    /**
     * Size of the non-number parts relative to the text size.
     */
    private static final float UNIT_SCALE = 0.5f;

    public OutstandingNumberTextView(Context context) {
        this(context, null);
    }

    public OutstandingNumberTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutstandingNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout editor preview skips loading the custom typeface and uses the default one.
        if (!isInEditMode()) {
            setTypeface(FontLoader.getTypeface(context));
        }
    }

    /**
     * Shows content with its numbers at full size and every other run (units, marks, words) at
     * half size. For example "5.2 km" keeps "5.2" large and shrinks " km".
     */
    public void setContent(String content) {
        if (content == null) {
            setText(null);
            return;
        }
        SpannableString text = new SpannableString(content);
        int start = -1;
        // The loop runs one past the last char so a unit run at the end of the string is closed
        // too. For "5.2 km" the last span covers 3 to 6.
        for (int i = 0; i <= content.length(); i++) {
            // At i == length this is false, which ends any open run.
            boolean unit = i < content.length() && !isNumberChar(content.charAt(i));
            if (unit && start < 0) {
                start = i;
            } else if (!unit && start >= 0) {
                // Each run of non-number chars gets its own span, and the number runs between them
                // keep the full size.
                text.setSpan(new RelativeSizeSpan(UNIT_SCALE), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        setText(text);
    }

    /**
     * Digits and the marks inside numbers, times and placeholders ("5.2", "01:20:05", "--").
     */
    private static boolean isNumberChar(char c) {
        // '-' counts as part of a number, so a leading minus sign and "--" stay at full size.
        return (c >= '0' && c <= '9') || c == '.' || c == ':' || c == '-';
    }
}
