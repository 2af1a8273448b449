/*
 * Bottom-anchored, screen-wide dialog for picking an hour and a minute on two wheels.
 * readArguments turns the "hour", "minute" and "titleTxt" arguments into value lists, starting
 * indices and initial selections. bindViews sets the wheels to those indices and updates the
 * selections as the wheels turn. Pressing finish posts a ChoiceTimeEvent with the current
 * selection on the bus and dismisses. The fragment registers with the bus in onCreate and
 * unregisters in onDismiss.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.DialogFragment;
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
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.numberpicker.EditInfoWheelView;
import com.yf.numberpicker.NumberListWheelAdapter;
import com.yf.numberpicker.OnWheelChangedListener;
import com.yf.numberpicker.WheelView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.ChoiceTimeEvent;

import java.util.ArrayList;

public class ChoiceTimeFragment extends DialogFragment {
    private String tag = "ChoiceTimeFragment";

    /**
     * Wheel values filled by readArguments; a wheel position is an index into these lists.
     */
    private ArrayList<Integer> hours = new ArrayList<Integer>();
    private ArrayList<Integer> minutes = new ArrayList<Integer>();

    /**
     * Starting wheel positions derived from the hour and minute arguments; each is 0 when its
     * argument matches no list value.
     */
    private int hourIndex = 0;
    private int minuteIndex = 0;
    /**
     * Start at the time the wheels show first and change when a wheel moves.
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;

    private String title = "";

    public static ChoiceTimeFragment newInstance(int hour, int minute, String titleTxt) {
        ChoiceTimeFragment fragment = new ChoiceTimeFragment();
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putString("titleTxt", titleTxt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        readArguments();
        // Paired with the unregister in onDismiss.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Runs on every start, stretching the dialog to the screen's pixel width while keeping its
        // current height.
        int width = metrics.widthPixels;
        //设置dialog的宽和高
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_choice_time, container, false);
        bindViews(rootView);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Sits at the bottom at full width, with a transparent background so only the inflated
        // layout shows.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BusProvider.getBus().unregister(this);
    }

    private void readArguments() {
        Bundle b = getArguments();

        // Without arguments both stay 0 and the title keeps its empty default.
        int hour = 0;
        int minute = 0;
        if (b != null) {
            hour = b.getInt("hour");
            minute = b.getInt("minute");
            title = b.getString("titleTxt");
            Logger.info(tag, " bundle hour = " + hour + ", minute = " + minute);
        }
        // Hours run from 1 to 23, so the index is the hour minus one. Hour 7 gives index 6 and
        // selection 7, while 0 or any hour outside the range leaves index 0 and selection 1.
        for (int h = 1; h <= 23; h++) {
            hours.add(h);
            if (hour == h) {
                hourIndex = h - 1;

            }
        }
        // Minutes run from 0 to 59, so the index equals the minute; an out-of-range minute starts
        // at 0.
        for (int m = 0; m <= 59; m++) {
            minutes.add(m);
            if (minute == m) {
                minuteIndex = m;
            }
        }
        // Seeding the selections means finish reports the starting time even if neither wheel is
        // moved.
        selectedHour = hours.get(hourIndex);
        selectedMinute = minutes.get(minuteIndex);
    }

    private void bindViews(View views) {
        TextView tvTitle = (TextView) views.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        EditInfoWheelView wheelHour = (EditInfoWheelView)views.findViewById(R.id.wvHour);
        setupWheel(wheelHour, hourIndex);
        wheelHour.setViewAdapter(new NumberListWheelAdapter(getActivity(), hours));
        wheelHour.setCurrentItem(hourIndex);
        wheelHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is a list index, mapped back to the hour value.
                selectedHour = hours.get(newValue);
            }
        });
        EditInfoWheelView wheelMinute = (EditInfoWheelView)views.findViewById(R.id.wvMinutes);
        setupWheel(wheelMinute, minuteIndex);
        wheelMinute.setCurrentItem(minuteIndex);
        wheelMinute.setViewAdapter(new NumberListWheelAdapter(getActivity(), minutes));
        wheelMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedMinute = minutes.get(newValue);
            }
        });

        View btnFinish = views.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the last selected pair; for example, starting at 7:30 and turning only the
                // minute wheel to 45 posts 7 and 45.
                BusProvider.getBus().post(new ChoiceTimeEvent(selectedHour, selectedMinute));
                dismiss();
            }
        });
    }


    private EditInfoWheelView setupWheel(EditInfoWheelView wheel, int currentItem) {
        // Shows three rows at once and moves to the starting item.
        wheel.setVisibleItems(3);
        wheel.setCurrentItem(currentItem);
        return wheel;
    }

}
