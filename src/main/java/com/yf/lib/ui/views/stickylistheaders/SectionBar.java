/*
 * Draws 27 labels in equal slots down its padded height and maps a touch's y to one of those
 * slots. Each change of touched slot asks the list's adapter for that label's position and scrolls
 * the list there. The touched slot is shared by touch handling and drawing: it picks the highlight
 * color and, while a finger is down, adds a translucent backdrop. Without setListView, touches
 * only redraw the bar.
 */
package com.yf.lib.ui.views.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters "#" and A to Z beside a {@link StickyListHeadersListView}. Touching or
 * sliding over a letter moves the list to that letter's section, as the list's adapter (a
 * {@link SectionIndexProvider}) gives it.
 */
public class SectionBar extends View {

    private static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private StickyListHeadersListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    /**
     * -1 while no finger is on the bar; otherwise the last touched slot, 0 to 26.
     */
    private int touchedIndex = -1;

    public SectionBar(Context context) {
        this(context, null);
    }

    public SectionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Labels grow with the slot height but never past 12sp.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(StickyListHeadersListView listView) {
        this.listView = listView;
    }

    private float getSlotHeight() {
        // Equal share of the padded height; e.g. 540 px with no padding gives 20 px per label.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / SECTIONS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getSlotHeight();
        // Before layout the height is 0, so nothing is drawn.
        if (slot <= 0) {
            return;
        }
        if (touchedIndex >= 0) {
            canvas.drawColor(0x22000000);
        }
        // 80% of a slot, capped: 20 px slots give 16 px text unless 12sp is smaller.
        paint.setTextSize(Math.min(maxTextSize, slot * 0.8f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < SECTIONS.length; i++) {
            paint.setColor(i == touchedIndex ? 0xFF00CC9D : 0xFF757575);
            float centerY = getPaddingTop() + slot * i + slot / 2;
            // Subtracting the mean of ascent and descent puts the glyphs' middle on the slot
            // center.
            canvas.drawText(SECTIONS[i], x, centerY - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float slot = getSlotHeight();
                if (slot <= 0) {
                    // The touch is still taken so the gesture's later events keep coming here.
                    return true;
                }
                // Truncation picks the slot under the finger: y 95 with 5 px top padding and 20 px
                // slots gives 4, "D"; clamping keeps a drag past either end on the first or last
                // label.
                int index = (int) ((event.getY() - getPaddingTop()) / slot);
                index = Math.max(0, Math.min(SECTIONS.length - 1, index));
                // Moving within one slot does not call setSelection again.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    showSection(SECTIONS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void showSection(String section) {
        // Adapters that cannot give section positions are ignored.
        if (listView == null || !(listView.getStickyAdapter() instanceof SectionIndexProvider)) {
            return;
        }
        int position = ((SectionIndexProvider) listView.getStickyAdapter()).getPositionForSection(section);
        // -1 means the letter has no rows, so the list does not move.
        if (position >= 0) {
            listView.setSelection(position);
        }
    }
}
