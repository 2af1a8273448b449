/*
 * Bottom share sheet that wraps a Dialog offering three options. The caller gets an instance from
 * create, must call builder to inflate and configure the Dialog, and then calls show. Each option
 * click goes to the optional ShareListener, and the click always closes the dialog afterwards. The
 * screen Display read in the constructor supplies the sheet's minimum width.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.yf.smart.weloopx.R;

/**
 * Not a Dialog itself. It owns one, held in dialog, which stays null until builder runs.
 */
public class ShareDialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private LinearLayout wechatLayout;
    private LinearLayout wechatCircleLayout;
    private LinearLayout saveLayout;
    private Display display;
    /**
     * May be null; onClick checks it before each callback.
     */
    private ShareListener listener;

    /**
     * Private, so instances come only from create. Only the Display is captured here; no views
     * exist yet.
     */
    private ShareDialog(Context context, ShareListener listener){
        this.context = context;
        this.listener = listener;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }
    /**
     * Inflates and configures a new Dialog on every call, replacing the previous reference. It
     * returns this so calls chain as create(...).builder().show().
     */
    public ShareDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_bottom_share_dialog, null);


        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // bindViews must run first, because setListeners uses the three layout fields it fills.
        bindViews(view);
        setListeners();

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.share_dialog_style);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchors the window bottom-left with zero offsets. Together with the minimum width, the
        // sheet spans the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        return this;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three options skip every callback but still reach the dismiss below.
        switch (v.getId()){
            case R.id.layout_wechat:
                if(listener != null){
                    listener.onWechatClick();
                }
                break;
            case R.id.layout_wechat_circle:
                if(listener != null){
                    listener.onWechatCircleClick();
                }
                break;
            case R.id.layout_save:
                if(listener != null){
                    listener.onSaveClick();
                }
                break;
        }
        // Dismissal follows the callback, so the listener runs while the dialog is still showing.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    private void bindViews(View view) {
        wechatLayout = (LinearLayout)view.findViewById(R.id.layout_wechat);
        wechatCircleLayout = (LinearLayout)view.findViewById(R.id.layout_wechat_circle);
        saveLayout = (LinearLayout)view.findViewById(R.id.layout_save);
    }

    private void setListeners() {
        wechatLayout.setOnClickListener(this);
        wechatCircleLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
    }

    public static ShareDialog create(Context context, ShareListener listener){
        return new ShareDialog(context, listener);
    }

    /**
     * Before builder has run this does nothing. If the dialog is already showing, it is dismissed
     * and shown again.
     */
    public void show(){
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog.show();
        }
    }

    /**
     * One callback per option; a click on an option triggers only its own callback.
     */
    public interface ShareListener{
        void onWechatClick();
        void onWechatCircleClick();
        void onSaveClick();
    }

}
