/*
 * Checks how OutstandingNumberTextView.setContent styles sport values: the text stays as given,
 * and only the unit and mark parts carry a RelativeSizeSpan. Decimal points between digits and the
 * colons of a time keep full size.
 */
package com.yf.smart.weloopx.module.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutstandingNumberTextViewTest {

    /**
     * Brackets the text under each RelativeSizeSpan in the order getSpans returns them; an empty
     * result means no spans, and "8'30\"" gives "['][\"]".
     */
    private static String smallParts(OutstandingNumberTextView view) {
        Spanned text = (Spanned) view.getText();
        StringBuilder parts = new StringBuilder();
        for (RelativeSizeSpan span : text.getSpans(0, text.length(), RelativeSizeSpan.class)) {
            parts.append('[').append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(']');
        }
        return parts.toString();
    }

    /** Units and marks shrink while the numbers keep their size, as the sport summaries show them. */
    @Test
    public void contentShrinksEverythingButTheNumbers() {
        OutstandingNumberTextView view = new OutstandingNumberTextView(RuntimeEnvironment.getApplication());

        view.setContent("5.2 km");
        assertEquals("5.2 km", view.getText().toString());
        assertEquals("[ km]", smallParts(view));

        view.setContent("8'30\"");
        assertEquals("['][\"]", smallParts(view));

        view.setContent("01:20:05");
        // A time with colons gets no span at all.
        assertEquals("", smallParts(view));
    }
}
