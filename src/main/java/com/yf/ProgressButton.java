package com.yf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows a task's progress: after {@link #startProgress()} it fills from the left as
 * {@link #setProgress} is called and shows the percentage in place of its text.
 * {@link #stopProgress()} takes the fill away and {@link #restoreText()} shows the text again,
 * which setText may have changed meanwhile.
 */
public class ProgressButton extends Button {

    private int max = 100;
    private int progress;
    private boolean showingProgress;
    private boolean showingPercent;
    private final Paint fillPaint = new Paint();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ARGB colour with alpha 0x40 (64/255, about 25% opaque), so the text stays readable
        // through the fill.
        fillPaint.setColor(0x4000CC9D);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void startProgress() {
        progress = 0;
        showingProgress = true;
        // The percentage replaces the text from here on. stopProgress leaves it showing; only
        // restoreText brings the text back.
        showingPercent = true;
        invalidate();
    }

    public void setProgress(int progress) {
        // Kept within 0..max, so a value of 150 with max 100 draws as 100. When max is 0 or less,
        // the result is always 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void stopProgress() {
        progress = 0;
        showingProgress = false;
        invalidate();
    }

    public void restoreText() {
        showingPercent = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The max > 0 check keeps the division from dividing by zero. The fill is then simply not
        // drawn.
        if (showingProgress && max > 0) {
            // The cast makes the sum float arithmetic. Example: width 200, progress 30, max 100
            // gives a fill 60 px wide.
            canvas.drawRect(0, 0, (float) getWidth() * progress / max, getHeight(), fillPaint);
        }
        if (!showingPercent) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Integer division rounds down: progress 2 of max 3 shows "66%".
        String text = (max > 0 ? progress * 100 / max : 0) + "%";
        float x = (getWidth() - paint.measureText(text)) / 2;
        // ascent is negative, so this puts the baseline where the text's box is centred
        // vertically.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(text, x, y, paint);
    }
}
