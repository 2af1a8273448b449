/*
 * Detects the soft keyboard showing and hiding from height changes of the activity's content view,
 * and animates this field's text in response. observeActivityLayout or attachActivity registers
 * the field as that view's global-layout listener. onGlobalLayout takes the first nonzero height
 * as the full height and treats any other height as the keyboard being shown. Showing slides the
 * text left into left-aligned, black, cursor-visible editing; a return to full height slides it
 * back to right-aligned display. removeLayoutListener detaches the listener.
 */
package com.yf.smart.weloopx.module.login.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;

/**
 * 自定义editText
 */

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText implements
        ViewTreeObserver.OnGlobalLayoutListener {

    private final String logTag = "CustomEditText";

    /**
     * onComposingStart fires when the slide-left animation starts, and onComposingEnd fires when
     * the slide-back animation ends.
     */
    public interface OnFinishComposingListener {
        void onComposingStart();

        void onComposingEnd();
    }

    private View contentView;

    private int lastHeight;

    /**
     * Keyboard-hidden baseline, set at the first nonzero layout height and not changed afterwards.
     */
    private int fullHeight;

    private OnFinishComposingListener listener;

    private boolean shifted = false;

    /**
     * Slide distance in pixels; 0 means it has not been measured yet, and both animations are
     * built when it is measured.
     */
    private float shiftDistance;

    private long animDuration = 300;

    private TranslateAnimation slideLeftAnimation;

    private TranslateAnimation slideRightAnimation;


    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachActivity(Activity contextObj) {
        observeActivityLayout(contextObj);
    }

    private int measureTextWidth(Paint paint, String text) {

        return (int) paint.measureText(text);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.listener = listener;
    }

    /**
     * A null activity or a missing content view returns early, which leaves no keyboard tracking
     * in place.
     */
    public void observeActivityLayout(Activity contextObj) {
        if (contextObj == null) {
            Logger.info(logTag, "contextObj is null");
            return;
        }

        //获取等布局变化的视图
        contentView = findContentView(contextObj);
        if (contentView == null) {
            return;
        }
        //添加布局变化监听
        addLayoutListener();
    }

    private View findContentView(Activity contextObj) {
        View contentView = contextObj.findViewById(android.R.id.content);
        return contentView;
    }

    private void addLayoutListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Called on every layout pass, so only later passes where the height changed lead to a slide.
     * Example: a first pass at 1800 sets the baseline; a pass at 1100 gives keyboardHeight 700 and
     * slides left; a pass at 1800 again matches the baseline and slides back.
     */
    @Override
    public void onGlobalLayout() {
        int currHeight = contentView.getHeight();
        // Zero means the view is not laid out yet; skipping it keeps zero from becoming the
        // baseline.
        if (currHeight == 0) {
            Log.i(logTag, "currHeight is 0");
            return;
        }
        boolean hasChanged = false;
        if (lastHeight == 0) {
            //第一次获取到布局高度
            lastHeight = currHeight;
            fullHeight = lastHeight;//获取到全屏高度用于判断键盘隐藏
        } else {
            if (lastHeight != currHeight) {
                lastHeight = currHeight;
                hasChanged = true;
            } else {
                hasChanged = false;
            }
        }
        if (hasChanged) {
            boolean isShow;
            int keyboardHeight = 0; //键盘高度
            // Any height other than the baseline counts as the keyboard being shown.
            if (fullHeight == currHeight) {
                //全屏高度与当前高度相同说明键盘没有显示
                isShow = false;
            } else {
                keyboardHeight = fullHeight - currHeight;
                isShow = true;
            }

            Logger.debug("onKeyboardChange", "onKeyboardChange() called with: " + "isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
            if (isShow) {
                slideTextLeft();
            } else {
                slideTextBack();
            }
        }
    }

    private void slideTextLeft() {
        // Free space beside the text is the width minus the text width minus both paddings.
        // Example: width 600, text 200 and paddings of 20 each give 360, so the text moves from 0
        // to -360. It is measured only while still 0, so later text edits don't change it.
        if (shiftDistance == 0) {
            shiftDistance = getWidth() - measureTextWidth(getPaint(), getText().toString()) - getPaddingLeft() - getPaddingRight();
            slideLeftAnimation = new TranslateAnimation(0, -shiftDistance, 0, 0);
            slideRightAnimation = new TranslateAnimation(0, shiftDistance, 0, 0);
        }
        shifted = true;

        slideLeftAnimation.setDuration(animDuration);
        slideLeftAnimation.setInterpolator(new DecelerateInterpolator());
        startAnimation(slideLeftAnimation);
        slideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onComposingStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Left gravity keeps the text at the left edge once the translation ends.
                setCursorVisible(true);
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void slideTextBack() {
        // Colors and right gravity are restored only when the slide ends.
        setCursorVisible(false);
        slideRightAnimation.setDuration(animDuration);
        slideRightAnimation.setInterpolator(new DecelerateInterpolator());
        startAnimation(slideRightAnimation);
        slideRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                setTextColor(getResources().getColor(R.color.account_info_value));
                if (listener != null) {
                    listener.onComposingEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16; below that, nothing is removed.
     */
    public void removeLayoutListener() {
        if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
