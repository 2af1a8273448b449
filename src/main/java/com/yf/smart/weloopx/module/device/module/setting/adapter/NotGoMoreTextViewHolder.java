/*
 * Shares the more_text layout and the find-request behaviour: a name, a message from a resource or
 * plain text, and a tap that calls setFindBand(true), shows a finding label and clears it after
 * two seconds. It also hides the toggle icon, once, when the holder is created.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

public class NotGoMoreTextViewHolder extends OptionViewHolder {


    public final TextView nameView;
    public final TextView messageView;
    public final TextView titleView;
    public final TextView findView;
    public final ImageView toggleIcon;
    private ConstraintLayout parentLayout;

    public NotGoMoreTextViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.option_name);
        messageView = (TextView) itemView.findViewById(R.id.tv_message);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        findView = itemView.findViewById(R.id.option_find);
        parentLayout = itemView.findViewById(R.id.rlOptionParent);
        toggleIcon = (ImageView)itemView.findViewById(R.id.option_toggle);
        // Hidden only here; bindContent never touches it, so it stays gone for every item this
        // holder shows.
        toggleIcon.setVisibility(View.GONE);
    }

    private Handler handler = new Handler();

    @Override
    protected void bindContent() {

        nameView.setText(info.getNameResId());
        nameView.setTextColor(info.getNameColor());

        // -1 picks the plain msgContent string; any other value is loaded as a string resource.
        if (info.getMessageResId() == -1) {
            messageView.setText(info.getMsgContent());
        } else {
            messageView.setText(info.getMessageResId());
        }

        if (info.getMsgColor() != 0) {
            messageView.setTextColor(info.getMsgColor());
        }

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setFindBand(true);
                findView.setText(R.string.finding);
                // A clear is posted 2000 ms after each tap, and earlier pending clears stay
                // queued, so quick repeat taps can empty the label sooner than two seconds after
                // the latest one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findView.setText("");
                    }
                }, 2000l);
            }
        });
    }
}
