package com.yf.smart.weloopx.module.base.widget.customshap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Filled rounded-rectangle view whose color comes from CustomShapeView; the corner radius is tied
 * to the view's width.
 */
public class RoundShape extends CustomShapeView {

    public RoundShape(Context context) {
        this(context, null);
    }

    public RoundShape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rect uses the view's own 0-based size, so the shape fills the canvas wherever the
        // view sits in its parent.
        RectF oval = new RectF();
        oval.right = getWidth();
        oval.left = 0;
        oval.top = 0;
        oval.bottom = getHeight();

        // Passing the full width as both radii makes the rounding as large as the rect allows, so
        // the shape comes out as an oval or pill.
        canvas.drawRoundRect(oval, oval.width(), oval.width(), paint);
    }

}
