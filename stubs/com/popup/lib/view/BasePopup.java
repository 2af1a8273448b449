// Stand-in for the popup library's BasePopup (com.popup.lib.view): a popup window at the bottom
// of an activity, its content made by the subclass from the popup's data.
package com.popup.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup<T> {

    protected final Context context;
    private final T data;
    private PopupWindow window;

    public BasePopup(Context context, T data) {
        this.context = context;
        this.data = data;
    }

    protected abstract View createContentView(T data);

    public void show(Activity activity) {
        if (isShowing()) {
            return;
        }
        window = new PopupWindow(createContentView(data), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }
}
