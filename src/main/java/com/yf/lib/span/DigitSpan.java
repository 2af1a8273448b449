/*
 * Wraps text as a SpannableString and puts the spans from a SpanProvider, with the given flag,
 * over each run of decimal digits it contains.
 */
package com.yf.lib.span;

import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitSpan extends SpannableString {
    public DigitSpan(CharSequence source, int flag, SpanProvider spanProvider) {
        super(source);
        applySpans(source, flag, spanProvider);
    }

    private void applySpans(CharSequence source, int flag, SpanProvider spanProvider) {
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(source.toString());
        while (m.find()) {
            // The provider is asked again for each match, so it must hand out new span objects,
            // because setting an already attached span only moves it.
            for (Object span : spanProvider.getSpans(0)) {
                setSpan(span, m.start(), m.end(), flag);
            }
        }
    }

    public interface SpanProvider {
        Object[] getSpans(int index);
    }
}
