/*
 * A bottom popup with cancel and delete buttons for editing watch faces, which reports to a
 * MyWatchFacePresenter.MyWatchFaceView. Showing it calls onDataEmpty, and delete calls
 * onSyncFinished after closing. Every close, whether from cancel, delete or anywhere else, calls
 * onDeleteFinished through the dismiss listener. setDeleteCount relabels the delete button with a
 * count.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.MyWatchFacePresenter;

/**
 * 编辑我的表盘的弹出窗口
 */
public class WatchFaceEditPopupWindow extends PopupWindow {

    private Activity activity;

    private View rootView;
    private TextView cancelView, deleteView;  //取消  删除


    private MyWatchFacePresenter.MyWatchFaceView listener;

    public WatchFaceEditPopupWindow(Activity activity, final MyWatchFacePresenter.MyWatchFaceView listener) {
        this.activity = activity;
        this.listener = listener;
        rootView = LayoutInflater.from(activity).inflate(R.layout.edit_my_watch_face, null);
        cancelView = (TextView) rootView.findViewById(R.id.txtCancel);
        deleteView = (TextView) rootView.findViewById(R.id.txtDelete);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        // This later call overrides the earlier setFocusable(true), so the window ends up not
        // focusable; with outside touches off as well, taps outside the window do not close it.
        this.setFocusable(false);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs the dismiss listener first, so onDeleteFinished is called before
                // onSyncFinished.
                dismiss();
                listener.onSyncFinished();
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDeleteFinished();
            }
        });

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after the window is shown, on every show.
        listener.onDataEmpty();
    }

    /**
     * 设置删除的数量
     *
     * @param count 删除的数量
     */
    public void setDeleteCount(int count) {
        // Resets to the plain label first, so a count of 0 or less after a positive one restores
        // it; a positive count is formatted into the delete_watch_faces string.
        deleteView.setText(R.string.delete);
        if (count > 0)
            deleteView.setText(String.format(activity.getResources().getString(R.string.delete_watch_faces), String.valueOf(count)));
    }
}
