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

        // The rect uses the view's position in its parent, not its own 0-based size, so any
        // non-zero left or top offsets the drawn shape inside the canvas.
        RectF oval = new RectF();
        oval.right = getRight();
        oval.left = getLeft();
        oval.top = getTop();
        oval.bottom = getBottom();

        // Passing the full width as both radii makes the rounding as large as the rect allows, so
        // the shape comes out as an oval or pill.
        canvas.drawRoundRect(oval, oval.width(), oval.width(), paint);
    }

}
