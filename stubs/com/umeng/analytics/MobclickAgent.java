// Stand-in for Umeng analytics' MobclickAgent (an analytics service that can't run here): the
// app's page and event reports are written to the log instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    /**
     * Ignored here; Umeng toggles automatic activity page tracking.
     */
    public static void openActivityDurationTrack(boolean open) {
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
