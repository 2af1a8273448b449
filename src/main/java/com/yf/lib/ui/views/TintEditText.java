/*
 * Edit text that replaces its background with a thin tinted bottom line and can show a hint label,
 * with an optional right-side drawable, at its right edge while the field is empty. Attributes are
 * read once in initAttributes, which builds the line paint and, when a hint text or drawable is
 * set, a detached TextView. That view is never added to a parent, so onMeasure measures and lays
 * it out by hand and onDraw paints it onto this view's canvas.
 */
package com.yf.lib.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.lib.R;

@SuppressLint("AppCompatCustomView")
public class TintEditText extends EditText {

    private int backgroundTint;
    private Paint paint;

    private int strokeWidth;
    private boolean hasBottomLine;
    private boolean showTips;

    private Context context;
    private float density;

    private TextView hintView;
    private int tipsColor;
    private float hintTextSize;

    private float drawablePaddingRight;


    public TintEditText(Context context) {
        this(context, null);
    }

    public TintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public TintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintEditText);
        this.density = context.getResources().getDisplayMetrics().density;

        try {
            // Defaults: a transparent line, the current hint colour for the label, the current
            // text size, the label shown, and a 2 dp gap before the drawable.
            this.backgroundTint = a.getColor(R.styleable.TintEditText_libyf_TintEditText_backgroundTint, Color.TRANSPARENT);
            this.tipsColor = a.getColor(R.styleable.TintEditText_libyf_TintEditText_tipsColor, getCurrentHintTextColor());
            this.hintTextSize = a.getDimension(R.styleable.TintEditText_libyf_TintEditText_hintText_size, getTextSize());
            this.showTips = a.getBoolean(R.styleable.TintEditText_libyf_TintEditText_showTips, true);
            this.drawablePaddingRight = a.getDimension(R.styleable.TintEditText_libyf_TintEditText_compoundDrawable_padding_right, dpToPx(2));

            // Calls the superclass directly because this class's setBackgroundDrawable ignores
            // every call; this clears the default background so only the drawn line shows.
            super.setBackgroundDrawable(null);

            // The line is one dp thick, taken from a dimension resource.
            this.strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.libyf_one_dp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundTint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
            this.paint = paint;

            hasBottomLine = a.getBoolean(R.styleable.TintEditText_libyf_TintEditText_hasBottomLine, true);

            Drawable hintDrawable = null;
            if (a.hasValue(R.styleable.TintEditText_libyf_TintEditText_hintDrawable)) {
                hintDrawable = a.getDrawable(R.styleable.TintEditText_libyf_TintEditText_hintDrawable);
                if (hintDrawable != null) {
                    hintDrawable.setBounds(0, 0, hintDrawable.getIntrinsicWidth(), hintDrawable.getIntrinsicHeight());
                }
            }

            String hintText = null;
            if (a.hasValue(R.styleable.TintEditText_libyf_TintEditText_hintText)) {
                hintText = a.getString(R.styleable.TintEditText_libyf_TintEditText_hintText);
            }

            if (hintDrawable != null || hintText != null) {
                TextView view = new TextView(context);
                hintView = view;
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setTextColor(tipsColor);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
                view.setText(hintText);
                view.setGravity(Gravity.BOTTOM);

                if (hintDrawable != null) {
                    view.setCompoundDrawablePadding((int) drawablePaddingRight);
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, hintDrawable, null);

                    // Raises the minimum height to fit the drawable plus 4 dp, but never lowers
                    // it.
                    int minHeight = hintDrawable.getIntrinsicHeight() + dpToPx(4);
                    if (minHeight > getMinHeight()) {
                        setMinHeight(minHeight);
                    }
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 2 dp at density 2.75 is 5.5, plus 0.5
     * gives 6.
     */
    private int dpToPx(float value) {
        return (int) (value * density + 0.5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (hintView != null) {
            // The label is measured no larger than this view, then laid out at the origin; onDraw
            // translates the canvas to position it.
            hintView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            hintView.layout(0, 0, hintView.getMeasuredWidth(), hintView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the stroke is subtracted so the whole line lies inside the view, and adding
        // getScrollX keeps it fixed on screen while the text scrolls horizontally.
        int y = getHeight() - strokeWidth / 2;
        if (hasBottomLine) {
            canvas.drawLine(getScrollX() + strokeWidth / 2, y, getScrollX() + getWidth() - strokeWidth / 2, y, paint);
        }

        if (getText().length() == 0 && hintView != null && showTips) {
            // Right-aligns the label inside the right padding and centres it vertically: width
            // 300, right padding 10, label width 80 and gap 6 give left 204.
            int left = getWidth() - getPaddingRight() - hintView.getWidth() - (int) drawablePaddingRight;
            int top = (getHeight() - hintView.getHeight()) / 2;

            // Saving and restoring keeps the translation from affecting later drawing.
            int saveCount = canvas.save();
            canvas.translate(left, top);
            hintView.draw(canvas);
            hintView.setTextColor(tipsColor);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Gaining focus puts the cursor at the end of the text.
        if (focused) {
            setSelection(getText().length());
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
