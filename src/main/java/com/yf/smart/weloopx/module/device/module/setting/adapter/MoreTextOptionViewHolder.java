/*
 * Binds a row with a name and a message, and turns a tap on the row into a find request. The tap
 * calls the presenter's setFindBand(true), shows a finding label, and clears that label two
 * seconds later through a Handler.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

public class MoreTextOptionViewHolder extends OptionViewHolder {


    public final TextView nameView;
    public final TextView messageView;
    public final TextView titleView;
    public final TextView findView;
    private ConstraintLayout parentLayout;

    public MoreTextOptionViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.option_name);
        messageView = (TextView) itemView.findViewById(R.id.tv_message);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        findView = itemView.findViewById(R.id.option_find);
        parentLayout = itemView.findViewById(R.id.rlOptionParent);
    }

    /**
     * Built with no looper argument, so it uses the looper of the thread that creates the holder,
     * and the delayed clear runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected void bindContent() {

        nameView.setText(info.getNameResId());
        nameView.setTextColor(info.getNameColor());

        if (info.getMessageResId() == -1) {
            messageView.setText(info.getMsgContent());
        } else {
            messageView.setText(info.getMessageResId());
        }

        // A zero colour leaves the current text colour in place, which on a recycled holder may be
        // the colour from an earlier bind.
        if (info.getMsgColor() != 0) {
            messageView.setTextColor(info.getMsgColor());
        }


        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setFindBand(true);
                findView.setText(R.string.finding);
                // Each tap posts its own clear. With two taps 1000 ms apart, the first clear fires
                // at 2000 ms and empties the label one second after the second tap.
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
