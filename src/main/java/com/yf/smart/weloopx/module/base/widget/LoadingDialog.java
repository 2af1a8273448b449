/*
 * Static helpers for showing and dismissing DialogFragments by tag, and for setting a view
 * background from a drawable. The show and dismiss helpers catch every Throwable, log it and
 * report the outcome as a boolean instead of throwing. The drawable helpers flatten adaptive icons
 * on API 26 and above into a LayerDrawable so they can serve as a plain background.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;

import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class LoadingDialog {

    /**
     * 显示指定fragment的dialog
     */
    public static boolean show(DialogFragment dialog, FragmentManager fm, String tag) {
        try {
            Fragment fragmment = fm.findFragmentByTag(tag);
            // If a different DialogFragment already holds this tag it is dismissed first; if it is
            // the same instance, the call returns true without showing it again.
            if (fragmment != null && fragmment instanceof DialogFragment) {
                if (fragmment == dialog) {
                    return true;
                }
                dismiss((DialogFragment) fragmment);
            }

            // A failure here, such as showing after the activity state has been saved, is caught
            // below and the method returns false.
            dialog.show(fm, tag);
            return true;

        } catch (Throwable e) {
            Logger.debug("UIHelper", Log.getStackTraceString(e));
        }

        return false;
    }


    /**
     * @return 返回false表示关闭失败，否则表示成功
     */
    public static boolean dismiss(DialogFragment progressDialog) {
        // A null dialog counts as already dismissed and gives true.
        if (progressDialog == null) {
            return true;
        }

        try {
            // Dismissing while allowing state loss avoids the exception that a normal dismiss
            // throws after the activity state has been saved.
            progressDialog.dismissAllowingStateLoss();
            return true;

        } catch (Throwable e) {
            Logger.debug("UIHelper", Log.getStackTraceString(e));
            return false;
        }
    }

    public static void dismiss(FragmentManager fm, String tag) {
        try {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof DialogFragment) {
                dismiss((DialogFragment) fragment);
            }

        } catch (Throwable e) {
            Logger.debug("UIHelper", Log.getStackTraceString(e));
        }
    }

    public static void setImageDrawable(View view, Drawable drawable) {
        // Below API 26, or for any other kind of drawable, the drawable is used as the background
        // as it is.
        if (Build.VERSION.SDK_INT < 26 || !(drawable instanceof AdaptiveIconDrawable)) { // 针对android8.0以下的系统、自适应图标
            view.setBackground(drawable);
            return;
        }

        AdaptiveIconDrawable aid = (AdaptiveIconDrawable) drawable;
        // The background layer is added before the foreground so it is drawn underneath.
        List<Drawable> layers = new ArrayList<>(2);
        if (aid.getBackground() != null) {
            layers.add(aid.getBackground());
        }
        if (aid.getForeground() != null) {
            layers.add(aid.getForeground());
        }

        // When the icon has neither layer, the view's current background is left unchanged.
        if (layers.size() > 0) {
            view.setBackground(new LayerDrawable(layers.toArray(new Drawable[layers.size()])));
        }
    }

    public static void setImageResource(View view, @DrawableRes int resourceId) {
        // Below API 26 the resource is set directly; otherwise it is loaded with the view's theme
        // so an adaptive icon can be flattened.
        if (Build.VERSION.SDK_INT < 26) {
            view.setBackgroundResource(resourceId);
        } else {
            // Android 8.0以上可以处理自适应图标
            setImageDrawable(view, view.getContext().getResources().getDrawable(resourceId, view.getContext().getTheme()));
        }
    }
}
