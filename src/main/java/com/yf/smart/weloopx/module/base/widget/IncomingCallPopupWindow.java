/*
 * A bottom popup with submit and cancel buttons for applying an incoming-call policy to one call
 * record. The constructor inflates the layout, labels the submit button from the chosen policy and
 * wires up the buttons; setRecord supplies the record that submit passes on. Submit hands the
 * policy and record to the listener and closes the window, cancel only closes it, and a tap above
 * the panel closes it too.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;

/**
 * Description : 被叫防火墙的popuwindow
 */
public class IncomingCallPopupWindow extends PopupWindow implements View.OnClickListener {
    private View rootView;
    private TextView submitView, cancelView;

    private Context context;

    /**
     * Set only through setCallType, which also relabels the submit button.
     */
    private CallPolicy callType;

    private OnCallSetListener listener;

    public enum CallPolicy {
        TYPE_PREVENT, //被叫防火录
        TYPE_ALLOW    //被叫赦免
    }

    /**
     * Can still be null at submit if setRecord was never called; it is passed to the listener
     * unchanged.
     */
    IncomingCallRecordEntity record;

    /**
     * 设置record
     * @param record 来电记录
     */
    public void setRecord(IncomingCallRecordEntity record) {
        this.record = record;
    }

    public IncomingCallPopupWindow(Activity context, OnCallSetListener listener, CallPolicy type) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.incoming_call_set_popwindow, null);
        submitView = (TextView) rootView.findViewById(R.id.tvSubmit);
        cancelView = (TextView) rootView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // Has to follow the findViewById calls, because setCallType writes the submit button's
        // text.
        setCallType(type);
        // 设置PopupWindow的View
        this.setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // rootView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A finger-up above the top of pop_layout, in root-view coordinates, counts as a
                // tap outside the panel; returning true consumes every touch on the root.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * 设置类型
     */
    public void setCallType(CallPolicy type) {
        this.callType = type;
        // TYPE_PREVENT gets the prevent label; any other value, null included, gets the allow
        // label.
        if (callType == CallPolicy.TYPE_PREVENT) {
            submitView.setText(context.getString(R.string.incoming_call_prevent));
        } else {
            submitView.setText(context.getString(R.string.incoming_call_allow));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSubmit) {
            // Only submit calls the listener, and only when one was given; every click, submit or
            // cancel, then closes the window.
            if (listener != null) {
                listener.onSubmit(callType, record);
            }
        }
        dismiss();
    }


    /**
     * Description : 回调方法
     *
     */
    public interface OnCallSetListener {

        /**
         * 呼叫设置的回调
         * @param type 类型
         * @param record 来电记录
         */
        void onSubmit(CallPolicy type, IncomingCallRecordEntity record);
    }
}
