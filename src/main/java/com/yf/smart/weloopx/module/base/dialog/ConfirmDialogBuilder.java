/*
 * Collects confirm-dialog settings in fields and turns them into a ConfirmDialogFragment, using
 * the same bundle keys that ConfirmDialogFragment.createContentView reads. The Boolean fields stay
 * null until set, and build writes only the values that were set, so the fragment's own defaults
 * cover the rest. show builds the fragment and hands it to DialogFragmentHelper with the key as
 * its tag.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.FragmentManager;
import android.os.Bundle;

/**
 * 确认型dialog
 */
public class ConfirmDialogBuilder {
    String key;
    String title;
    String message;
    String leftButtonText;
    String rightButtonText;
    /**
     * These are boxed Booleans so that null can mean "not set"; build skips null values instead of
     * writing false.
     */
    Boolean showLeftButton;
    Boolean showRightButton;
    Boolean cancelable;
    /**
     * The listener is handed to the fragment object itself, not stored in the bundle; when the
     * fragment has none, createContentView looks one up through getInterface.
     */
    ConfirmDialogFragment.ConfirmListener listener;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public void setListener(ConfirmDialogFragment.ConfirmListener listener) {
        this.listener = listener;
    }

    public void setShowLeftButton(Boolean showLeftButton) {
        this.showLeftButton = showLeftButton;
    }

    public void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }

    public ConfirmDialogFragment build(){
        Bundle bundle  =new Bundle();
        if(cancelable != null){
            bundle.putBoolean("cancelable", cancelable);
        }
        bundle.putString("ConfirmFragment", key);
        bundle.putString("title", title);
        bundle.putString("message", message);
        // A button text wins over that button's show flag: when text is set the flag is not
        // written, so the fragment's default of true shows the button, e.g. setLeftButtonText("x")
        // with setShowLeftButton(false) still shows the left button.
        if (leftButtonText != null) {
            bundle.putString("LEFT_BUTTON_TEXT", leftButtonText);
        } else if(null != showLeftButton){
            bundle.putBoolean("IS_SHOW_LEFT_BUTTON", showLeftButton);
        }
        if (rightButtonText != null) {
            bundle.putString("RIGHT_BUTTON_TEXT", rightButtonText);
        } else if(null != showRightButton){
            bundle.putBoolean("IS_SHOW_RIGHT_BUTTON", showRightButton);
        }
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    public static ConfirmDialogBuilder create(){
        return new ConfirmDialogBuilder();
    }

    public void show(FragmentManager fm){
        ConfirmDialogFragment fragment = build();
        com.yf.lib.ui.fragments.DialogFragmentHelper.showDialog(fragment, fm, getKey());
    }
}
