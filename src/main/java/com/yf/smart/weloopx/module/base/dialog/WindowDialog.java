/*
 * Base dialog whose window is made transparent by the superclass and then also passed to
 * fillWindow.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.view.Window;

public abstract class WindowDialog extends BaseDialogFragment {
    @Override
    protected void makeWindowTransparent(Window dialogWindow) {
        super.makeWindowTransparent(dialogWindow);
        fillWindow(dialogWindow);
    }

}
