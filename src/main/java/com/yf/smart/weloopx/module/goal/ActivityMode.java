/*
 * Maps each activity-mode number to the string, bottom icon and ARGB color used to show it, and
 * fromIndex turns a stored number back into a constant, falling back to unknown. The numbers 0 to
 * 12 are the same raw mode values that ActivityAdapter switches on.
 */
package com.yf.smart.weloopx.module.goal;

import com.yf.smart.weloopx.R;

public enum ActivityMode {

    unknown(0, R.string.mode_unknown, R.drawable.active_days, 0xffAA6666),

    takeOff(1, R.string.mode_take_off, R.drawable.label_talkoff, 0xffABABAB),

    sleep(2, R.string.mode_sleep, R.drawable.label_bottom_icon_sleep, 0xffA707FF),


    walk(3, R.string.mode_walk, R.drawable.label_bottom_icon_walk, 0xff7BD121),

    run(4, R.string.mode_run, R.drawable.label_bottom_icon_run, 0xffFFB02C),

    lightExercise(5, R.string.mode_light_exercise, R.drawable.label_bottom_icon_light_exercise, 0xff7BD121),


    exercise(6, R.string.mode_exercise, R.drawable.label_bottom_icon_exercise, 0xffFFB02C),

    fastWalk(7, R.string.mode_fast_walk, R.drawable.label_bottom_icon_sport_walk, 0xff7BD121),

    runTraining(8, R.string.mode_run, R.drawable.label_bottom_icon_run, 0xffFFB02C),

    riding(9, R.string.mode_riding, R.drawable.label_bottom_icon_ride, 0xff7BD121),

    swimming(10, R.string.swimming, R.drawable.label_bottom_icon_swim, 0xff7BD121),

    upstairs(11, R.string.upstairs, R.drawable.label_bottom_icon_upstairs, 0xff7BD121),

    anaerobic(12, R.string.anareobic,R.drawable.label_bottom_icon_anareobic , 0xff7BD121);


    /**
     * values() returns a new array on every call, so it is cached once here and fromIndex scans
     * this copy.
     */
    private static final ActivityMode[] modes = ActivityMode.values();

    public static final int SIZE = modes.length;

    public final int index;

    public final int nameRes;

    public final int bottomIconRes;

    public final int color;

    ActivityMode(int index, int nameRes, int bottomIconRes, int color) {
        this.index = index;
        this.nameRes = nameRes;
        this.bottomIconRes = bottomIconRes;
        this.color = color;
    }

    public String toString() {
        return super.toString() + String.format("(%d)", index);
    }

    /**
     * Matches on the index field, not the ordinal, so reordering the constants does not change
     * lookups as long as index values stay unique; any number outside 0 to 12, such as 13 or -1,
     * yields unknown.
     */
    public static ActivityMode fromIndex(int index) {

        for (ActivityMode mode : modes) {
            if (index == mode.index) {
                return mode;
            }
        }

        return unknown;
    }

}
