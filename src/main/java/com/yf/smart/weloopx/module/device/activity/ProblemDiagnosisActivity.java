/*
 * Each time the screen resumes, runChecks clears the list and adds one row per check through
 * addResult, which logs the result and colours it. The Bluetooth, connection and network checks
 * are skipped in notification-only mode. The notification access result also decides whether the
 * button to the system's notification listener settings is shown.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.gattlib.broadcast.ServiceChecker;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.contract.NotificationServiceDetector;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.util.NetworkUtils;

/**
 * Runs the checks behind the usual problems (Bluetooth, the watch's connection, the network,
 * notification access and the notification listener) and shows each result. Opened with
 * KEY_SHOW_NOTIFICATION it checks only the notification path; KEY_DEVICE_TYPE names the watch.
 */
public class ProblemDiagnosisActivity extends BaseActivity {

    private static final String TAG = "ProblemDiagnosisActivity";

    private LinearLayout checkList;
    private View notificationSettingsButton;
    /**
     * Read once in onCreate; decides whether runChecks skips the first three checks.
     */
    private boolean notificationOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_problem_diagnosis);
        setTitleText(getString(R.string.problem_diagnosis));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defaults to false, so the full set of checks runs unless the caller asks otherwise.
        notificationOnly = getIntent().getBooleanExtra("KEY_SHOW_NOTIFICATION", false);
        String deviceType = getIntent().getStringExtra("KEY_DEVICE_TYPE");
        TextView deviceTypeView = (TextView) findViewById(R.id.tvDeviceType);
        // TextUtils.isEmpty covers both a missing and an empty extra, and either one hides the
        // line.
        if (TextUtils.isEmpty(deviceType)) {
            deviceTypeView.setVisibility(View.GONE);
        } else {
            deviceTypeView.setText(deviceType);
        }

        checkList = (LinearLayout) findViewById(R.id.llChecks);
        notificationSettingsButton = findViewById(R.id.btnNotificationSettings);
        notificationSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system list where notification access is granted; coming back runs
                // onResume and so a fresh check.
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run again on every return, e.g. after notification access was granted in the settings.
        runChecks();
    }

    private void runChecks() {
        // Cleared first so repeated resumes do not stack duplicate rows.
        checkList.removeAllViews();
        if (!notificationOnly) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device with no Bluetooth adapter counts as a failure, the same as Bluetooth being
            // off.
            addResult(R.string.diagnosis_bluetooth, adapter != null && adapter.isEnabled());
            // Reads the shared DeviceManager state at the moment of the check; the row does not
            // update later.
            addResult(R.string.diagnosis_watch_connected, DeviceManager.getInstance().getState().isConnected());
            addResult(R.string.diagnosis_network, NetworkUtils.isNetworkAvailable(this));
        }
        // Kept in a local because it drives both a row and the settings button.
        boolean accessGranted = NotificationServiceDetector.isListenerEnabled(this);
        addResult(R.string.diagnosis_notification_access, accessGranted);
        // A separate check from access: whether NLService is currently running.
        addResult(R.string.diagnosis_notification_service,
                ServiceChecker.isServiceRunning(this, NLService.class.getName()));
        notificationSettingsButton.setVisibility(accessGranted ? View.GONE : View.VISIBLE);
    }

    private void addResult(int checkNameId, boolean passed) {
        Logger.info(TAG, getString(checkNameId) + ": " + passed);
        // Inflated against checkList for its layout params but not attached; addView attaches it
        // below.
        View row = LayoutInflater.from(this).inflate(R.layout.item_diagnosis_check, checkList, false);
        ((TextView) row.findViewById(R.id.tvCheckName)).setText(checkNameId);
        TextView resultView = (TextView) row.findViewById(R.id.tvCheckResult);
        resultView.setText(passed ? R.string.diagnosis_ok : R.string.diagnosis_failed);
        resultView.setTextColor(getResources().getColor(passed ? R.color.diagnosis_ok : R.color.diagnosis_failed));
        checkList.addView(row);
    }
}
