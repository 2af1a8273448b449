/*
 * Draws a horizontal step gauge. It has a translucent band with tick marks, min and max labels
 * with a unit at both ends, and a border line across the band's top. Above the band it shows the
 * current value as text over an indicator bitmap, with a progress line from the left edge to that
 * value's position. Setters store colors, sizes converted through ScreenAdapter or DensityUtil,
 * and labels. setmCurrentStep alone computes tick spacing and the value's x position and then
 * invalidates. onDraw paints band and ticks, then the border, then the progress, all with one
 * shared Paint, so each step sets the color, stroke and text size it needs.
 */
package com.yf.smart.weloopx.module.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.ui.ScreenAdapter;
import com.yf.smart.weloopx.R;
import com.yf.ui.util.DensityUtil;

public class ScaleView extends View {

    private Rect textBounds = new Rect();
    private Paint paint = new Paint();

    /**
     * The gauge has blockNum * groupNum intervals; with 5 and 5 that is 25 intervals and 26 tick
     * marks.
     */
    private int blockNum = 5;//所有块数
    /**
     * The loop counter of drawScale, held as a field.
     */
    private int tickIndex;
    private int groupNum = 5;//每 组刻度线数
    /**
     * Tick heights measured up from the bottom edge of the view; the first is for long ticks and
     * the second for short ones.
     */
    private float scale1Length = 40;
    private float scale2Length = 20;//两种刻度线高度
    /**
     * Horizontal distance from each view edge to the first and last tick; initScale raises both to
     * at least half the indicator width so the bitmap fits at the ends.
     */
    private float scaleLeftPadding = 40, scaleRightPadding = 40;//刻度边界控制
    /**
     * Only setmCurrentStep computes these, so they stay 0 until it runs.
     */
    private float scaleWidth, tickSpacing;


    /**
     * mMaxNumber is the value at which progress reaches the last tick; larger values are clamped
     * to it.
     */
    private int mMaxNumber = 100, mMinNumber = 0;//最大值，最小值

    private String minText = "", maxText = "";
    private String mStepUnit = "";//步数

    private int mMiddleLineHeight = 3;//中间连接线宽
    private int mTextValueColor = 0xFFFFFFFF;//主值的颜色
    private int mTextUnitColor = 0x96ffffff;//单位的颜色
    private int mProgresColor = 0xFFFFFFFF;//进度条的颜色
    private int mBorderColor = 0x4bffffff;//上方的边线颜色
    private int mScale1Color = 0xc8ffffff;//粗刻度线颜色
    private int mScale2Color = 0x96ffffff;//细刻度线颜色
    private int mTransparentSubstrateColor = 0x19ffffff;//透明 底色

    private float mProgressWidth = 3;//进度条宽度
    private float mScale1Width = 4;//粗刻度线宽度
    private float mScale2Width = 3;//细刻度线宽度
    private int mBorderWith = 3;//边线宽度

    private float textValueWidth = 3;//主值的宽度
    /**
     * textSize is the height reserved for the value row above the indicator.
     */
    private float textValueSize, unitTextSize, textSize;//主值的大小
    private float middlePadding;//主值和小箭头下面连线之间的padding
    private float topTextPadding;//上面文字和当前步数的箭头的padding

    /**
     * X coordinate of the current value, used for the value text, the indicator and the end of the
     * progress line.
     */
    private float progressX;

    /**
     * Pixel widths cached when the matching texts are set, used to center the labels without
     * measuring again at draw time.
     */
    private int textValueWidt;
    private int minTextWidt, maxTextWidt, unitWidth;

    /**
     * The indicator is shifted left by half of this, so by 3 px at the default.
     */
    private int mIndicatorPadding = 6;
    private int mCurrentStep;
    private Bitmap mIndicator;
    private String mValueText;

    public ScaleView(Context context) {
        super(context);
        initScale(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScale(context);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScale(context);
    }

    private void initScale(Context context) {
        ScreenAdapter.init(context.getApplicationContext());
        mIndicator = BitmapFactory.decodeResource(getResources(), R.mipmap.me_current);
        // For example, a 100 px wide indicator gives max(50, 40) = 50 on both sides.
        scaleRightPadding = scaleLeftPadding = Math.max(mIndicator.getWidth() * .5f, scaleLeftPadding);
        topTextPadding =  ScreenAdapter.getInstance().adapt( 2);
        middlePadding = ScreenAdapter.getInstance().adapt(2);

        textValueSize = DensityUtil.toPx(context, 10);
        unitTextSize = DensityUtil.toPx(context, 10);

        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setColor(mScale1Color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mScale1Width);
        // The larger of the two sizes is used so the reserved row fits either text.
        textSize = Math.max(textValueSize, unitTextSize);
        paint.setTextSize(textSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }

        drawScale(canvas);
        drawBorder(canvas);
        drawProgress(canvas,mValueText );

    }

    private void drawScale(Canvas canvas) {

        paint.setColor(mTransparentSubstrateColor);
        // The band starts just below the indicator row and fills to the bottom edge.
        canvas.drawRect( 0, textSize + topTextPadding + mIndicator.getHeight(), canvas.getWidth(), canvas.getHeight(), paint);

        // Uses <= so the last tick at index blockNum * groupNum is drawn.
        for (tickIndex = 0; tickIndex <= blockNum * groupNum; tickIndex++) {
            float scaleX = scaleLeftPadding + tickSpacing * tickIndex;
            if (tickIndex == 0) {//最小刻度线和文字特殊处理
                paint.setColor(mScale1Color);
                paint.setStrokeWidth(mScale1Width);
                canvas.drawLine(scaleX, canvas.getHeight() - scale1Length, scaleX, canvas.getHeight(), paint);
                paint.getTextBounds(minText, 0, minText.length(), textBounds);
                paint.setColor(mTextValueColor);//颜色
                paint.setTextSize(textValueSize);

                // The min label and unit are centered together on the first tick, with the label
                // raised 4 px above the long tick's top and the unit drawn right after it.
                canvas.drawText(minText, scaleLeftPadding - (unitWidth + minTextWidt) * 0.5f, canvas.getHeight() - scale1Length - 4, paint);
                paint.setColor(mTextUnitColor);
                paint.setTextSize(unitTextSize);

                canvas.drawText(mStepUnit, scaleX - (unitWidth + minTextWidt) * 0.5f + minTextWidt, canvas.getHeight() - scale1Length, paint);

            } else if (tickIndex == blockNum * groupNum) {//最大刻度线和文字特殊处理
                paint.setColor(mScale1Color);
                paint.setStrokeWidth(mScale1Width);
                canvas.drawLine(scaleX, canvas.getHeight() - scale1Length, scaleX, canvas.getHeight(), paint);
                paint.getTextBounds(maxText, 0, maxText.length(), textBounds);
                paint.setColor(mTextValueColor);//颜色
                paint.setTextSize(textValueSize);

                canvas.drawText(maxText, scaleX - (unitWidth + maxTextWidt) * 0.5f, canvas.getHeight() - scale1Length - 4, paint);
                paint.setColor(mTextUnitColor);
                paint.setTextSize(unitTextSize);
                canvas.drawText(mStepUnit, scaleX - (unitWidth + maxTextWidt) * 0.5f + maxTextWidt, canvas.getHeight() - scale1Length, paint);

            } else {


                // Every groupNum-th tick is long; with groupNum 5 that is indexes 5, 10, 15 and
                // 20, with 0 and 25 handled above.
                if (tickIndex % groupNum == 0) {//所有粗刻度线都一样处理
                    paint.setColor(mScale1Color);
                    paint.setStrokeWidth(mScale1Width);
                    canvas.drawLine(scaleX, canvas.getHeight() - scale1Length, scaleX, canvas.getHeight(), paint);
                } else {//非粗刻度线
                    paint.setColor(mScale2Color);
                    paint.setStrokeWidth(mScale2Width);//颜色等设置
                    canvas.drawLine(scaleX, canvas.getHeight() - scale2Length, scaleX, canvas.getHeight(), paint);
                }
            }
        }

    }


    private int measureTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(mBorderColor);
        paint.setStrokeWidth(mBorderWith);
        // Marks the top of the band; drawProgress draws over part of this same line afterwards.
        canvas.drawLine(0, textSize + topTextPadding + mIndicator.getHeight(), getWidth(), textSize + topTextPadding + mIndicator.getHeight(), paint);
    }

    private void drawProgress(Canvas canvas, String middleText) {

        paint.setColor(mTextValueColor);
        paint.setStrokeWidth(textValueWidth);
        // The baseline sits at textSize, inside the top row. The text uses the paint's current
        // text size, which drawScale left at unitTextSize.
        canvas.drawText(middleText, progressX -  0.5f * textValueWidt, textSize, paint);//居中
        canvas.drawBitmap(mIndicator, progressX - mIndicator.getWidth() * .5f - mIndicatorPadding * .5f, textSize + topTextPadding, paint);

        paint.setColor(mProgresColor);
        paint.setStrokeWidth(mBorderWith);
        // Same y as the border, so the progress line overlays the border from the left edge to
        // progressX.
        canvas.drawLine(0, textSize + topTextPadding + mIndicator.getHeight(), progressX, textSize + topTextPadding + mIndicator.getHeight(), paint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, widthSize);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int needHeight = 0;
        if (heightMode == MeasureSpec.EXACTLY) {//必须的高度
            needHeight = heightSize;
        } else {//indecate 文字箭头 间隔 中间文字间隔 中线间隔 线（粗）
            // Sums the indicator height, two text rows, both paddings, the long tick height and
            // the middle line height. An AT_MOST limit can cut this down, and EXACTLY replaces it.
            needHeight = (int) (mIndicator.getHeight() + textSize * 2 + middlePadding + topTextPadding + scale1Length + mMiddleLineHeight);
            if (heightMode == MeasureSpec.AT_MOST) {
                needHeight = Math.min(needHeight, heightSize);
            }
        }
        setMeasuredDimension(widthSize, needHeight);
    }

    public void setTextSize(int textSize) {
        // Changes the reserved row height and the layout offsets only; the paint's text size is
        // not changed here.
        this.textSize = DensityUtil.toPx(getContext(), textSize);
        invalidate();
    }


    public void setMaxNumber(int maxCurrent) {
        // Like most setters here, this only stores the value; the position changes only on the
        // next setmCurrentStep.
        mMaxNumber = maxCurrent;
    }

    public void setMinNumber(int number) {
        mMinNumber = number;
    }

    public void setAllBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public void setmGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
        // Measured with whatever text size the paint has at call time.
        maxTextWidt = measureTextWidth(paint, maxText);
    }

    public void setMinText(String minText) {
        this.minText = minText;
        minTextWidt = measureTextWidth(paint, minText);
    }

    /**
     * Must run after layout, since it reads getWidth(); the geometry is not recomputed when the
     * view is resized later.
     */
    public void setmCurrentStep(int currentStep) {
        this.mCurrentStep = currentStep;
        mValueText = String.valueOf(currentStep);
        textValueWidt = measureTextWidth(paint, mValueText);

        // For example, a 100 px wide value has a half width of 50, which is more than 40, so both
        // paddings become 56. Paddings only grow here and never shrink back for smaller values.
        if (textValueWidt * 0.5f > scaleRightPadding) {//防止步数较大时，显示不全
            scaleLeftPadding = scaleRightPadding = textValueWidt * 0.5f + 6;
        }

        scaleWidth = getWidth() - scaleLeftPadding - scaleRightPadding;
        // For example, a width of 500 with paddings of 40 gives scaleWidth 420, and with 25
        // intervals the spacing is 16.8.
        tickSpacing = scaleWidth / (blockNum * groupNum);

        // For example, a step of 50 with max 100 gives 0.5, so progressX = 210 + 40 = 250. A step
        // of 150 is clamped to 1, which gives 460.
        float ratio = Math.min((float) (currentStep * 1.0 / mMaxNumber), 1);

        progressX = ratio * scaleWidth + scaleLeftPadding;
        invalidate();

    }

    public void setmStepUnit(String stepUnit) {
        mStepUnit = stepUnit;
        unitWidth = measureTextWidth(paint, stepUnit);
    }

    public int getmBlockNum() {
        return blockNum;
    }

    public void setmBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public int getmGroupNum() {
        return groupNum;
    }

    public void setScaleLength1(float scaleLength1) {
        // Lengths and widths pass through ScreenAdapter.adapt, while text sizes below go through
        // DensityUtil.toPx.
        this.scale1Length = ScreenAdapter.getInstance().adapt(scaleLength1);
    }

    public void setScaleLength2(float scaleLength2) {
        this.scale2Length = ScreenAdapter.getInstance().adapt(scaleLength2);
    }

    public void setmScaleLeftPadding(float mScaleLeftPadding) {
        // A later setmCurrentStep with a wide value can overwrite this padding.
        this.scaleLeftPadding = ScreenAdapter.getInstance().adapt(mScaleLeftPadding);

    }

    public void setGetmScaleRightPadding(float mScaleRightPadding) {
        this.scaleRightPadding = ScreenAdapter.getInstance().adapt(mScaleRightPadding);
    }

    public void setmMiddleLineHeight(int mMiddleLineHeight) {
        this.mMiddleLineHeight = (int) ScreenAdapter.getInstance().adapt(mMiddleLineHeight);
    }

    public void setmMiddlePadding(float mMiddlePadding) {
        this.middlePadding =ScreenAdapter.getInstance().adapt(mMiddlePadding);
    }

    public void setmTopTextPadding(float mTopTextPadding) {
        this.topTextPadding = ScreenAdapter.getInstance().adapt(mTopTextPadding);
    }

    public void setmTextValueColor(int mTextValueColor) {
        this.mTextValueColor = mTextValueColor;
    }

    public void setmTextUnitColor(int mTextUnitColor) {
        this.mTextUnitColor = mTextUnitColor;
    }

    public void setmProgresColor(int mProgresColor) {
        this.mProgresColor = mProgresColor;
    }

    public void setmBorderColor(int mBorderColor) {
        this.mBorderColor = mBorderColor;
    }

    public void setmScale1Color(int mScale1Color) {
        this.mScale1Color = mScale1Color;
    }

    public void setmScale2Color(int mScale2Color) {
        this.mScale2Color = mScale2Color;
    }

    public void setmTransparentSubstrateColor(int mTransparentSubstrateColor) {
        this.mTransparentSubstrateColor = mTransparentSubstrateColor;
    }

    public void setmProgressWidth(float mProgressWidth) {
        this.mProgressWidth =ScreenAdapter.getInstance().adapt(mProgressWidth);
    }

    public void setmScale1Width(float mScale1Width) {
        this.mScale1Width =ScreenAdapter.getInstance().adapt(mScale1Width);
    }

    public void setmScale2Width(float mScale2Width) {
        this.mScale2Width = ScreenAdapter.getInstance().adapt(mScale2Width);
    }

    public void setmBorderWith(int mBorderWith) {
        this.mBorderWith =  (int) ScreenAdapter.getInstance().adapt(mBorderWith);
    }

    public void setmTextValueWidth(float mTextValueWidth) {
        this.textValueWidth = ScreenAdapter.getInstance().adapt(mTextValueWidth);
    }

    public void setmTextValueSize(float mTextValueSize) {
        this.textValueSize = DensityUtil.toPx(getContext(),mTextValueSize);
    }


    public void setmTextUnitSize(float mTextUnitSize) {
        this.unitTextSize = DensityUtil.toPx(getContext(),mTextUnitSize);
    }

}
