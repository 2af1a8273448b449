/*
 * Base view that reads a fill color from the first attribute of the CustomShape styleable and
 * keeps it in a Paint that subclasses such as RoundShape draw with; when the attribute is absent,
 * defaultColor is used.
 */
package com.yf.smart.weloopx.module.base.widget.customshap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yf.smart.weloopx.R;

public class CustomShapeView extends View {

    private int defaultColor = 0xFFC83500;
    Paint paint = new Paint();

    public CustomShapeView(Context context) {

        this(context, null);
    }

    public CustomShapeView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public CustomShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomShape, defStyle, 0);

        int color = typeArray.getColor(0, defaultColor);

        typeArray.recycle();

        setColor(color);

    }


    public void setColor(int color) {
        paint.setColor(color);
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Replaces the Paint object itself, so the color set in the constructor is not carried over
     * and later setColor calls act on the new paint.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
