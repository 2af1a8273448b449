package com.yf.smart.weloopx.module.device.tools;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.gattlib.notification.NLService;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;

/**
 * Problem diagnosis: the screen runs its checks and shows each result; after notification access
 * is granted in the settings, the checks run again on return and the settings button goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemDiagnosisTest {

    /**
     * Released in tearDown.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void checksRunAndShowTheirResults() throws Exception {
        DeviceTestSupport.logIn("13900001225");
        watch = DeviceTestSupport.placeWatch();
        DeviceTestSupport.connect(watch);

        // as the device tab's diagnosis entry opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemDiagnosisActivity.class)
                .putExtra("KEY_DEVICE_TYPE", "WeLoop Neo");
        // setup drives the activity through create, start and resume, and the assertions right
        // after rely on the rows being filled by then.
        ActivityController<ProblemDiagnosisActivity> controller =
                Robolectric.buildActivity(ProblemDiagnosisActivity.class, intent).setup();
        ProblemDiagnosisActivity activity = controller.get();
        assertEquals("WeLoop Neo", ((TextView) activity.findViewById(R.id.tvDeviceType)).getText().toString());
        // Before the setting is written, both notification checks fail.
        assertEquals("Bluetooth ok, watch ok, network ok, access failed, service failed", results(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNotificationSettings).getVisibility());

        // Only the click itself is exercised; the intent it starts is not inspected.
        activity.findViewById(R.id.btnNotificationSettings).performClick();
        // The secure setting holds the flattened component name of the listener, which is how
        // granted notification access is recorded.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, NLService.class).flattenToString());
        // Pausing and resuming mirrors coming back from the settings screen; the second results
        // call shows the checks ran again.
        controller.pause().resume();
        // The service check still fails: writing the access setting alone does not make it pass
        // here.
        assertEquals("Bluetooth ok, watch ok, network ok, access ok, service failed", results(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.btnNotificationSettings).getVisibility());
    }

    /** Each shown check as a short name and its result ("ok" or "failed"). */
    private static String results(ProblemDiagnosisActivity activity) {
        // names and checks are parallel arrays in row order, so row i must show the string of
        // checks[i].
        String[] names = {"Bluetooth", "watch", "network", "access", "service"};
        int[] checks = {R.string.diagnosis_bluetooth, R.string.diagnosis_watch_connected, R.string.diagnosis_network,
                R.string.diagnosis_notification_access, R.string.diagnosis_notification_service};
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.llChecks);
        // The row count is checked first, so an extra or missing row fails before the arrays are
        // indexed.
        assertEquals(checks.length, list.getChildCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(activity.getString(checks[i]), ((TextView) row.findViewById(R.id.tvCheckName)).getText().toString());
            String result = ((TextView) row.findViewById(R.id.tvCheckResult)).getText().toString();
            // Any text other than diagnosis_ok counts as failed, and the separator is added only
            // from the second row on, e.g. "Bluetooth ok, watch ok".
            shown.append(i == 0 ? "" : ", ").append(names[i]).append(' ')
                    .append(result.equals(activity.getString(R.string.diagnosis_ok)) ? "ok" : "failed");
        }
        return shown.toString();
    }
}
