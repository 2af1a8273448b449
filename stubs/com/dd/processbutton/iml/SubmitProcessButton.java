// Stand-in for the process-button library's SubmitProcessButton (com.dd.processbutton): a button
// that fills with its progress (0 to 100) behind its text; 100 is done, -1 an error.
package com.dd.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class SubmitProcessButton extends Button {

    private static final int PROGRESS_COLOR = Color.argb(0x66, 0x00, 0x99, 0x44);
    private static final int COMPLETE_COLOR = Color.argb(0x99, 0x00, 0x99, 0x44);
    private static final int ERROR_COLOR = Color.argb(0x99, 0xcc, 0x22, 0x22);

    private final Paint paint = new Paint();
    private int progress;

    public SubmitProcessButton(Context context) {
        super(context);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only the fill changes here: the text stays as set at 100 and at -1. The library's button
     * switches to its complete or error text and background in those states.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(-1, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress != 0) {
            paint.setColor(progress < 0 ? ERROR_COLOR : progress == 100 ? COMPLETE_COLOR : PROGRESS_COLOR);
            float right = progress < 0 ? getWidth() : getWidth() * progress / 100f;
            canvas.drawRect(0, 0, right, getHeight(), paint);
        }
        super.onDraw(canvas);
    }
}
