/*
 * Wheel picker that marks the selected row with two horizontal lines, drawn over the parent's
 * center drawable only when a flag is set. Line length, color, stroke width and that flag live in
 * static fields, so every instance shares them. Inflating one view from XML or calling a static
 * setter changes how all instances draw from their next draw on. Only the two-argument constructor
 * reads attributes; the other constructors keep whatever values were last set.
 */
package com.yf.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.yf.ui.R;

public class EditInfoWheelView extends WheelView {
   /**
    * Static and shared by all instances; the length is in pixels, and the line is centered
    * horizontally in the view.
    */
   private static int centerDivideLineLength = 600;
   private static int centerDivideLineColor = 0xFF00FF00;
   private static boolean isSetCenterDrawable = false;
   private static int centerDivideLineStrokeWidth = 4;
   private Paint paint = new TextPaint();

    public EditInfoWheelView(Context context) {
        super(context);
    }

    public EditInfoWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditInfoWheelView);
        try {
            // Missing attributes fall back to 600 px, opaque black and 1 px rather than the static
            // initial values, so each XML inflation rewrites all four shared values.
            centerDivideLineLength = typedArray.getDimensionPixelSize(R.styleable.EditInfoWheelView_centerDivideLineLength, 600);
            centerDivideLineColor = typedArray.getColor(R.styleable.EditInfoWheelView_centerDivideLineColor, 0xFF000000);
            centerDivideLineStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.EditInfoWheelView_centerDivideLineStrokeWidth, 1);
            isSetCenterDrawable = typedArray.getBoolean(R.styleable.EditInfoWheelView_isSetCenterDrawable, false);
        } finally {
            // Recycling in finally returns the TypedArray even if an attribute lookup throws.
            typedArray.recycle();
        }
    }

    public EditInfoWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void setCenterDivideLineLength(int centerDivideLineLength) {
        EditInfoWheelView.centerDivideLineLength = centerDivideLineLength;
    }

    public static void setCenterDivideLineColor(int centerDivideLineColor) {
        EditInfoWheelView.centerDivideLineColor = centerDivideLineColor;
    }

    public static void setIsSetCenterDrawable(boolean isSetCenterDrawable) {
        EditInfoWheelView.isSetCenterDrawable = isSetCenterDrawable;
    }

    public static void setCenterDivideLineStrokeWidth(int centerDivideLineStrokeWidth) {
        EditInfoWheelView.centerDivideLineStrokeWidth = centerDivideLineStrokeWidth;
    }


    @Override
    public void drawCenterRect(Canvas canvas) {
        // The parent's center rect is drawn only when the flag is set; the divider lines are drawn
        // either way.
        if(isSetCenterDrawable){
            super.drawCenterRect(canvas);
        }
        this.drawCenterDivideLines(canvas);
    }

    /**
     * 绘制中间分割线
     * @param canvas
     */
    private void drawCenterDivideLines(Canvas canvas){
        int centerY = getHeight() / 2;
        // The lines sit 1.2 half-item-heights from center, just outside the selected row: with
        // item height 120, (120/2)*1.2 = 72, so on a 400 px tall view they land at y 128 and 272.
        int offset_center = (int)((getItemHeight() / 2) * 1.2);
        // If the length exceeds the view width, leftX goes negative and the lines run past both
        // edges.
        int leftX = (getWidth() - centerDivideLineLength) / 2;
        int rightX = leftX + centerDivideLineLength;
        // Reset clears state left from the previous draw before the color and stroke are applied.
        paint.reset();
        paint.setColor(centerDivideLineColor);
        paint.setStrokeWidth(centerDivideLineStrokeWidth);
        canvas.drawLine(leftX, centerY - offset_center, rightX, centerY - offset_center, paint);
        canvas.drawLine(leftX, centerY + offset_center, rightX, centerY + offset_center, paint);
    }

}
