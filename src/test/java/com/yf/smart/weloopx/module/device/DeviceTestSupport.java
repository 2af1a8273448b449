package com.yf.smart.weloopx.module.device;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.bluetooth.scanner.DeviceScanner;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.service.BluetoothServiceStub;
import com.yf.smart.weloopx.module.device.activity.PlayWristbandActivity;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.fragment.DeviceTypeFragment;
import com.yf.smart.weloopx.module.device.fragment.ScanningFragment;
import com.yf.smart.weloopx.module.device.fragment.TabDeviceFragment;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;
import standin.watch.RobolectricWatchHost;
import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the device tab's tests: a logged-in account on the server stand-in, the stand-in watch in
 * Bluetooth range, the Device tab of the main screen, the connection made there the way the user
 * makes it and the screens its buttons open. The Bluetooth code works on
 * threads of its own and on Robolectric's clock, so waiting here moves the clock on while the
 * threads run.
 */
public final class DeviceTestSupport {

    public static final String WATCH_ADDRESS = "C0:FF:EE:00:00:01";
    public static final String WATCH_NAME = "WeLoop Now 3 A1B2";

    /** The main screen, while a test has it open. */
    private static ActivityController<MainActivity> main;
    /** The Bluetooth part of the app's background service, while a test runs it. */
    private static BluetoothServiceStub bluetoothService;

    /**
     * Holds static helpers only.
     */
    private DeviceTestSupport() {
    }

    /**
     * Starts the server stand-in and logs a new account in, as the login screen does.
     */
    public static StandInServer logIn(String phone) throws Exception {
        StandInServer server = AppTestSupport.startServer();
        AppTestSupport.registerAndLogIn(server, phone, "secret12");
        return server;
    }

    /**
     * The watch, switched on next to the phone.
     */
    public static StandInWatch placeWatch() {
        StandInWatch watch = new StandInWatch(WATCH_ADDRESS, WATCH_NAME);
        // The watch stays findable by scans and connectable until release takes it away.
        RobolectricWatchHost.place(RuntimeEnvironment.getApplication(), watch);
        return watch;
    }

    /**
     * Connects to the watch as the connecting dialog does after the user picked it, and loads its
     * settings as the Bluetooth service does once the protocol is installed.
     */
    public static void connect(StandInWatch watch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final DeviceManager manager = DeviceManager.getInstance();
        // The device manager must be set up before connect is called.
        startBluetooth();
        manager.connect(watch.getAddress(), watch.getName());
        waitFor("protocol installed", () -> manager.getState() == ConnectionState.protocolInstalled);
        // Settings are read only once the protocol is installed, as the Bluetooth service does.
        FeatureManager.getInstance().loadSettings(manager, UserManager.getInstance(), AlarmModel.getInstance());
        waitFor("settings loaded", () -> FeatureManager.getInstance().isLoaded());
    }

    /**
     * What the Bluetooth service does when it starts: the device manager set up, the settings not
     * yet read from a watch.
     */
    public static void startBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceManager.getInstance().init(app);
        FeatureManager.getInstance().setMode(app, (byte) 0);
        FeatureManager.getInstance().setSyncing(false);
    }

    /**
     * Reaches the main screen with a new account and its details, starts the Bluetooth part of the
     * background service the main screen starts, and opens the Device tab.
     */
    public static TabDeviceFragment openDeviceTab(String phone) throws Exception {
        return openDeviceTab(AppTestSupport.startServer(), phone);
    }

    /** As {@link #openDeviceTab(String)}, against the server given. */
    public static TabDeviceFragment openDeviceTab(StandInServer server, String phone) throws Exception {
        PersonalTestSupport.logInWithDetails(server, phone, "Ann");
        Intent start = AppTestSupport.waitForNextActivity(AppTestSupport.startFromLauncher());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // Kept in the static field so release can take the screen down.
        main = Robolectric.buildActivity(MainActivity.class, start).setup();
        bluetoothService = new BluetoothServiceStub();
        bluetoothService.start(RuntimeEnvironment.getApplication());
        // the service's first reconnect round (scan, then drop the link) is over before the user
        // reaches the tab
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // Real time for the Bluetooth threads, since idling the looper only moves Robolectric's
        // clock.
        Thread.sleep(300);
        TabLayout tabs = (TabLayout) main.get().findViewById(R.id.tabLayout);
        // Index 2 is the Device tab.
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Fragment pager adapters tag their pages "android:switcher:<pager id>:<position>", so
        // this finds the page at position 2.
        Fragment tab = main.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentPanel + ":2");
        return (TabDeviceFragment) tab;
    }

    /**
     * On the Device tab: chooses the watch's type, scans, picks the watch and confirms, then waits
     * until the tab shows the connected watch and the first connection has opened the guide to
     * wearing the watch.
     */
    public static BigFeatureFragment connectFromTab(TabDeviceFragment tab, StandInWatch watch) throws Exception {
        return connectFromTab(tab, watch, DeviceModel.WELOOPNOW3);
    }

    /** As {@link #connectFromTab(TabDeviceFragment, StandInWatch)}, choosing the type given. */
    public static BigFeatureFragment connectFromTab(TabDeviceFragment tab, StandInWatch watch, DeviceModel type) throws Exception {
        ListView types = (ListView) waitForChild(tab, DeviceTypeFragment.class).getView().findViewById(R.id.lvDeviceType);
        // the rows are the types in their order
        waitFor("model rows", () -> types.getChildCount() > type.ordinal());
        // The row's position and id are both the type's ordinal.
        types.performItemClick(types.getChildAt(type.ordinal()), type.ordinal(), type.ordinal());

        ScanningFragment scanning = waitForChild(tab, ScanningFragment.class);
        // The scan screen receives the chosen type as the enum's name.
        assertEquals(type.name(), scanning.getArguments().getString("deviceType"));
        ListView found = (ListView) scanning.getView().findViewById(R.id.listViewScanner);
        // Exactly one device, the placed watch, must be found.
        waitFor("the watch in the scan", () -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The pairing question is a child DialogFragment tagged ConfirmFragment. Waits until its
        // dialog exists, not just the fragment.
        waitFor("the pairing question", () -> shownDialog(scanning, "ConfirmFragment") != null);
        shownDialog(scanning, "ConfirmFragment").getDialog().findViewById(R.id.rv_tv_sure).performClick();

        DeviceManager manager = DeviceManager.getInstance();
        waitFor("connected", () -> manager.getState() == ConnectionState.protocolInstalled);
        // isLoaded alone is not enough; openFeature reads the feature list, so it must be filled
        // too.
        waitFor("settings loaded", () -> FeatureManager.getInstance().isLoaded() && !FeatureManager.getInstance().getFeatures().isEmpty());
        // Waiting for this screen also drains the system pages started before it.
        waitForStarted(tab.getActivity(), PlayWristbandActivity.class);
        return waitForChild(tab, BigFeatureFragment.class);
    }

    /**
     * The fragment the Device tab shows, once it is of the given type.
     */
    public static <T extends Fragment> T waitForChild(TabDeviceFragment tab, Class<T> type) throws Exception {
        waitFor(type.getSimpleName() + " in the tab", () -> {
            Fragment child = tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            // The view must exist and be resumed, since callers call findViewById on getView()
            // right away.
            return type.isInstance(child) && child.isResumed() && child.getView() != null;
        });
        return type.cast(tab.getChildFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /**
     * The dialog fragment with the tag that the fragment shows, or null.
     */
    public static DialogFragment shownDialog(Fragment parent, String tag) {
        DialogFragment dialog = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
        // A dialog fragment that has not created its dialog yet counts as not shown.
        return dialog == null || dialog.getDialog() == null ? null : dialog;
    }

    /**
     * Waits until the activity has started the screen, passing over the others it started before
     * it (system settings pages).
     */
    public static Intent waitForStarted(Activity from, Class<? extends Activity> screen) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(screen.getSimpleName() + " started", () -> {
            // getNextStartedActivity consumes each intent, so skipped intents are gone for later
            // calls.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    started.set(next);
                    return true;
                }
            }
            return false;
        });
        return started.get();
    }

    /**
     * Taps the feature in the connected tab's grid and opens the screen it starts.
     */
    public static <T extends Activity> T openFeature(BigFeatureFragment tab, FeatureType feature, Class<T> screen) throws Exception {
        GridView grid = (GridView) tab.getView().findViewById(R.id.gv_feature);
        waitFor(feature + " in the grid", () -> position(grid, feature) >= 0);
        int position = position(grid, feature);
        // The item view comes from the adapter because the grid may not have laid that child out.
        // The position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return screen.cast(AppTestSupport.open(waitForStarted(tab.getActivity(), screen)));
    }

    private static int position(GridView grid, FeatureType feature) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FeatureItem) grid.getAdapter().getItem(i)).getFeature() == feature) {
                return i;
            }
        }
        // -1 while the feature is not in the grid.
        return -1;
    }

    /**
     * Taps the settings icon of the connected tab and opens the settings screen.
     */
    public static DeviceSettingActivity openSettings(BigFeatureFragment tab) throws Exception {
        tab.getView().findViewById(R.id.ivSetting).performClick();
        return (DeviceSettingActivity) AppTestSupport.open(waitForStarted(tab.getActivity(), DeviceSettingActivity.class));
    }

    /**
     * The row of the settings screen whose name is the string, scrolled into view.
     */
    public static View settingRow(DeviceSettingActivity settings, int name) throws Exception {
        RecyclerView list = (RecyclerView) settings.getFragmentManager().findFragmentById(R.id.fragment_base_feature).getView();
        String text = settings.getString(name);
        waitFor("the settings rows", () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows on screen, so each row is scrolled to and laid out
            // before its holder is looked up.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView nameView = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.option_name);
            if (nameView != null && text.contentEquals(nameView.getText())) {
                return holder.itemView;
            }
        }
        fail("no setting " + text);
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Taps the row of the settings screen whose name is the string and opens the screen it starts.
     */
    public static Activity openSetting(DeviceSettingActivity settings, int name, Class<? extends Activity> screen) throws Exception {
        View row = settingRow(settings, name);
        View target = row.findViewById(R.id.rlOptionParent);
        (target != null ? target : row).performClick();
        return AppTestSupport.open(waitForStarted(settings, screen));
    }

    /**
     * Drops the connection and forgets the watch, so the next test starts from nothing.
     */
    public static void release(StandInWatch watch) {
        // the user leaves the app
        if (main != null) {
            // The main screen goes first, then the service it started, then the connection.
            main.pause().stop().destroy();
            main = null;
        }
        if (bluetoothService != null) {
            bluetoothService.stop(RuntimeEnvironment.getApplication());
            bluetoothService = null;
        }
        DeviceManager.getInstance().unbind();
        DeviceManager.getInstance().release(RuntimeEnvironment.getApplication());
        // Null when the test failed before placing a watch.
        if (watch != null) {
            RobolectricWatchHost.takeAway(watch);
            // release() leaves the device's context behind (it is looked up after the handle is
            // cleared); the next test's connection must start from a fresh one.
            com.yf.lib.bluetooth.device.DeviceManager.getInstance().removeContext(watch.getAddress());
        }
        // The scanner is one for the whole run and stops a second after it is told to: a scan left
        // running would keep the next test's scan from starting. It also keeps the LE scanner of
        // the Bluetooth adapter it first met, while each test gets a new adapter.
        DeviceScanner.getInstance().forceStop();
        // Two seconds of clock cover the scanner's one-second stop.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        try {
            // Real time for the scanner's threads to finish stopping.
            Thread.sleep(200);
            // Clearing the private leScanner makes the scanner fetch one from the next test's
            // adapter. If the field is renamed, this fails with an AssertionError.
            Field leScanner = DeviceScanner.class.getDeclaredField("leScanner");
            leScanner.setAccessible(true);
            leScanner.set(DeviceScanner.getInstance(), null);
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller to see.
            Thread.currentThread().interrupt();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper and moves the clock on in small steps until the condition holds, for up
     * to 30 seconds of real time.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, since each round moves Robolectric's clock on by 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Checked after idling, so work just posted to the looper has run before the condition
            // is read.
            if (condition.call()) {
                return;
            }
            // Gives the Bluetooth threads real time between rounds.
            Thread.sleep(10);
        }
        fail("waited in vain for: " + what);
    }
}
