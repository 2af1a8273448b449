/*
 * Base for activity label views that turns durations and timestamps into display text. The format
 * strings are static: they are loaded from resources by the first instance constructed and shared
 * by every later one.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;

public class BaseLabelView extends FrameLayout {

    private static String   hhMmPattern;
    private static String   timePattern;
    private static String   hhMmShortFormat;
    private static String   mmFormat;
    private static String   mmShortFormat;
    private static String   hhFormat;
    private static String   hhShortFormat;


    public BaseLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // hhMmPattern doubles as the loaded flag, so the strings are read once per process from
        // whichever context built the first instance.
        if (hhMmPattern == null) {
            timePattern = "HH:mm";
            hhMmShortFormat = context.getString(R.string.label_hh_mm_short);
            hhMmPattern = context.getString(R.string.label_hh_mm);
            mmFormat = context.getString(R.string.label_mm);
            mmShortFormat = context.getString(R.string.label_mm_short);
            hhFormat = context.getString(R.string.label_hh);
            hhShortFormat = context.getString(R.string.label_hh_short);
        }
    }

    /**
     * Values under 60 are raised to 60 and leftover seconds are dropped: 45 gives 1 minute via
     * mmFormat, 3720 gives 1 h 2 min via hhMmPattern, 7200 gives 2 h via hhFormat.
     */
    protected String formatDuration(int duration) {
        int sec = duration;
        if (sec < 60) {
            sec = 60;
        }
        int minute = (int) (sec / 60);                          // 时间保留到分钟
        int hour = (int) (minute / 60);
        minute = (int) (minute % 60);
        if (hour > 0) {
            if (minute > 0) {
                return String.format(hhMmPattern, hour, minute);
            }
            return String.format(hhFormat, hour);
        } else {
            return String.format(mmFormat, minute);
        }
    }

    /**
     * Uses the fixed "HH:mm" pattern through TimeUtil.formatSeconds, so the argument is taken as
     * seconds.
     */
    protected String formatTime(long time) {
        return TimeUtil.formatSeconds(timePattern, time);
    }
}
