/*
 * AlertDialog that shows a hint string in layout_hintinfo_dialog. The hint can be given before the
 * dialog exists; onCreate binds tvHintinfo and then applies the stored hint.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

/**
 * 提示信息对话框
 */
public class LoadingDialog extends AlertDialog{

    private String hint;
    private TextView hintView;

    public LoadingDialog(Context context,String hint){
        super(context);
        this.hint = hint;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hintinfo_dialog);
        bindViews();
    }
    /**
     * Safe to call before onCreate: the text is stored and applied later by bindViews.
     */
    public void setHint(String hint){
        this.hint = hint;
        updateText();
    }
    private void bindViews() {
        hintView = (TextView) findViewById(R.id.tvHintinfo);
        updateText();
    }

    /**
     * Does nothing until onCreate has bound hintView. An empty hint leaves whatever text is
     * already shown.
     */
    private void updateText(){
        if(hintView != null && !hint.isEmpty()){
            hintView.setText(hint);
        }
    }
}
