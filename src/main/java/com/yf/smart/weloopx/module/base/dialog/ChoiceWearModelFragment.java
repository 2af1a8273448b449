/*
 * Bottom-anchored, screen-wide dialog for choosing which hand the device is worn on. The
 * "INDEX_SHOW_TYPE" argument decides which section is hidden: 1 hides the backlight section and 2
 * hides the hand section. Tapping left or right posts a ChoiceWearModelEvent on the bus and
 * dismisses, while cancel dismisses with no event. Bus registration starts in onCreate and ends in
 * onDismiss.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.ChoiceWearModelEvent;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class ChoiceWearModelFragment extends DialogFragment {

    private String tag = "ChoiceBaseFeatureFragment";

    private LinearLayout handleLayout;
    private LinearLayout backLightLayout;
    /**
     * Stays -1 until the arguments are read; values other than 1 and 2 leave both sections
     * visible.
     */
    private int showType = -1;

    /**
     * Named apart from DialogFragment.show(FragmentManager, String), which a static method of the
     * same signature cannot hide.
     */
    public static void showPicker(FragmentManager manager, String tag) {
        // Always builds the dialog with show type 1, so the backlight section is hidden.
        LoadingDialog.show(newInstance(1), manager, tag);
    }

    /**
     * Private, so code outside this class reaches it only through showPicker.
     */
    private static ChoiceWearModelFragment newInstance(int showIndex) {
        ChoiceWearModelFragment fragment = new ChoiceWearModelFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX_SHOW_TYPE", showIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        readArguments();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Widens the dialog to the screen's pixel width on every start, keeping the current
        // height.
        int width = metrics.widthPixels;
        //设置dialog的宽和高
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choice_base_feature, container, false);
        handleLayout = (LinearLayout) rootView.findViewById(R.id.llHandle);
        backLightLayout = (LinearLayout) rootView.findViewById(R.id.llBackLight);
        // Both layouts must be looked up before applyShowType, which hides one of them.
        bindClickListeners(rootView);
        applyShowType();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the window to the bottom at full width, with a transparent background.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes the registration from onCreate however the dialog closes: a hand button, cancel,
        // or a cancelable dismissal.
        BusProvider.getBus().unregister(this);
    }

    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {
            // With arguments but no such key, getInt gives 0, which hides neither section.
            showType = b.getInt("INDEX_SHOW_TYPE");
        }
        Logger.info(tag, " showViewTypeIndex = " + showType);
    }

    private void applyShowType() {
        switch (showType) {
            case 2:
                // Show type 2 hides the hand choices and leaves the backlight section.
                hideHandle();
                break;
            case 1:
                hideBackLight();
                break;
        }
    }

    private void hideBackLight() {
        backLightLayout.setVisibility(View.GONE);
    }

    private void hideHandle() {
        handleLayout.setVisibility(View.GONE);
    }

    private void bindClickListeners(View rootView) {
        rootView.findViewById(R.id.tvWearModelLeftHandle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen hand goes out on the bus before the dialog closes; the right-hand
                // button mirrors this.
                BusProvider.getBus().post(new ChoiceWearModelEvent(WearHand.leftHand));
                dismiss();

            }
        });
        rootView.findViewById(R.id.tvWearModelRightHandle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new ChoiceWearModelEvent(WearHand.rightHand));
                dismiss();

            }
        });
        rootView.findViewById(R.id.btnWearModelCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without posting, so subscribers hear nothing on cancel.
                dismiss();
            }
        });

    }

}
