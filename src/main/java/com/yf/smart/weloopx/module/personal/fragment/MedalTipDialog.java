package com.yf.smart.weloopx.module.personal.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

/**
 * 奖杯提示.
 */
public class MedalTipDialog extends DialogFragment {
    View rootView;
    ImageView iconView;
    TextView titleView,tipView;
    TextView knowButton;
    /**
     * Its arguments Bundle is set but left empty; the dialog reads no arguments.
     */
    public static MedalTipDialog newInstance(){
        MedalTipDialog fragment = new MedalTipDialog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar, so only the inflated layout shows.
        setStyle(STYLE_NO_TITLE,0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Window window = getDialog().getWindow();
        // Caching rootView means a recreated view reuses the first inflation, and the window setup
        // runs only that first time.
        if(rootView==null){
            LayoutInflater inflate = LayoutInflater.from(getActivity());
            rootView = inflate.inflate(R.layout.dialog_medal_tip,(ViewGroup)window.findViewById(android.R.id.content),false);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // WRAP_CONTENT in both directions sizes the dialog to the layout, not to the screen
            // width.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        iconView = (ImageView)rootView.findViewById(R.id.ivTitleIcon);
        titleView = (TextView)rootView.findViewById(R.id.tvTitle);
        tipView = (TextView)rootView.findViewById(R.id.tvTip);
        knowButton = (Button)rootView.findViewById(R.id.bIKnow);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed lets the tap close the dialog even after the
                // host has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }
}
