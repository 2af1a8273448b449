/*
 * Checks the notification white list end to end: three apps are installed in Robolectric's package
 * manager, one is enabled from the suggested list and another from the chooser screen, and
 * WhiteApp must report both. An observer is then added on BroadcastManager for
 * NotificationBroadcaster.EVENT_NOTIFICATION, NLService is handed one notification per app, and
 * only the two listed packages may reach the observer. The forwarded list and the observer are
 * instance fields, so tearDown can remove the observer after the watch is released.
 */
package com.yf.smart.weloopx.module.device;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.broadcast.EventObserver;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.notification.NotificationBroadcaster;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListChoiceAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification white list, opened from the settings of the Device tab: WeChat switched on in the list and another app chosen on the
 * chooser screen; the notifications of both are handed on to the watch, those of other apps not.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    /**
     * Collects the package name of each notification the broadcaster passes on, in arrival order.
     */
    private final List<String> forwarded = new ArrayList<>();
    private final EventObserver toWatch = new EventObserver() {
        @Override
        public void onEvent(String event, Object... params) {
            // The message is read from the second event parameter, and only its packageName is
            // kept.
            forwarded.add(((NotificationMessage) params[1]).packageName);
        }
    };

    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
        // The observer sits on the shared BroadcastManager instance, so it is removed here; left
        // in place it would keep receiving events after this test.
        BroadcastManager.getInstance().removeObserver(NotificationBroadcaster.EVENT_NOTIFICATION, toWatch);
    }

    @Test
    public void chosenAppsNotificationsReachTheWatch() throws Exception {
        // Apps are installed before any screen opens so they appear in its lists; their distinct
        // labels let the test tell the rows apart.
        install("com.tencent.mm", "WeChat");
        install("com.example.notes", "Notes");
        install("com.example.games", "Games");
        watch = DeviceTestSupport.placeWatch();
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001105"), watch);
        // the user has let the app read the phone state and messages it hands on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS);
        WhiteListActivity list = (WhiteListActivity) DeviceTestSupport.openSetting(DeviceTestSupport.openSettings(tab),
                R.string.message_filter, WhiteListActivity.class);
        final RecyclerView apps = (RecyclerView) list.findViewById(R.id.rvDefaultApp);
        // Three suggested rows are expected, the first labelled as the first app installed.
        DeviceTestSupport.waitFor("the suggested apps", () -> apps.getChildCount() == 3);
        assertEquals("WeChat", ((TextView) apps.getChildAt(0).findViewById(R.id.ai_tv_app_name)).getText().toString());
        ((CompoundButton) apps.getChildAt(0).findViewById(R.id.ai_iv_del)).setChecked(true);
        assertTrue(WhiteApp.isWhiteApp("com.tencent.mm"));

        // "other" opens the chooser; Notes is marked and confirmed
        list.findViewById(R.id.includeMore).performClick();
        // Under Robolectric the click only records the intent; the chooser is built from it, so it
        // receives whatever the list passed along.
        Intent chooserIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(WhiteListChoiceAppActivity.class.getName(), chooserIntent.getComponent().getClassName());
        WhiteListChoiceAppActivity chooser = Robolectric.buildActivity(WhiteListChoiceAppActivity.class, chooserIntent).setup().get();
        final ListView others = (ListView) chooser.findViewById(R.id.lvApps);
        // Two of the installed apps are expected in the chooser in no set order, so the row
        // labelled Notes is located first, e.g. index 1 when the first row is another app.
        DeviceTestSupport.waitFor("the other apps", () -> others.getChildCount() == 2);
        int notes = "Notes".contentEquals(((TextView) others.getChildAt(0).findViewById(R.id.aii_tv_app_name)).getText()) ? 0 : 1;
        others.performItemClick(others.getChildAt(notes), notes, notes);
        chooser.findViewById(R.id.tvRight).performClick();
        // Once confirmed, the chooser must finish with result code 2014, and by then the chosen
        // package is already in the white list.
        assertEquals(2014, shadowOf(chooser).getResultCode());
        assertTrue(WhiteApp.isWhiteApp("com.example.notes"));

        // the notification listener hands on the listed apps' notifications only
        BroadcastManager.getInstance().addObserver(NotificationBroadcaster.EVENT_NOTIFICATION, toWatch);
        // setupService creates NLService and runs its create step, so onNotificationPosted can be
        // called directly as the system would.
        NLService listener = Robolectric.setupService(NLService.class);
        listener.onNotificationPosted(notification("com.tencent.mm", 1));
        listener.onNotificationPosted(notification("com.example.notes", 2));
        listener.onNotificationPosted(notification("com.example.games", 3));
        // Three notifications go in and two come out: the unlisted package is dropped, and the
        // contains checks accept the two listed ones in any order.
        assertEquals(2, forwarded.size());
        assertTrue(forwarded.contains("com.tencent.mm"));
        assertTrue(forwarded.contains("com.example.notes"));
    }

    /**
     * Registers a package with just a name and a label; nonLocalizedLabel gives the lists a label
     * without a string resource.
     */
    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds the same notification for every app, with the "messages" channel, one title and one
     * text, so only the package decides whether it is passed on.
     */
    private static StatusBarNotification notification(String pkg, int id) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setContentTitle("Ann")
                .setContentText("Hello")
                .build();
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }
}
