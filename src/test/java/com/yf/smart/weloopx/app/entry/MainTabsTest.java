/*
 * Drives the main screen reached through AppTestSupport.reachMain, which registers and logs in a
 * fresh phone number and follows the splash to MainActivity. After each tab tap the main looper is
 * idled, so the pager switch and the bus post land before the checks. A subscriber records each
 * posted position in the order it arrives.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.module.device.fragment.TabDeviceFragment;
import com.yf.smart.weloopx.module.personal.fragment.PersonalFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs: tapping one shows its page, and the other screens are told which tab
 * is selected.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Started once for the class and stopped after it; reachMain registers the account on it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void tappingATabShowsItsPageAndPostsTheSelection() throws Exception {
        // The cast holds because follow asserts that the opened activity's class name is
        // MAIN_ACTIVITY.
        MainActivity main = (MainActivity) AppTestSupport.reachMain(server, "13900000011", "secret123");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.contentPanel);
        assertEquals(4, tabs.getTabCount());
        // Tab 0 is where the screen starts, so selecting tab 2 and then tab 3 makes two real
        // changes.
        assertEquals(0, main.getCurrentTab());

        final List<Integer> selected = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onTabSelected(MainTabSelectEvent event) {
                // Appends in delivery order, so the final list also checks the order of the posts.
                selected.add(event.getmMainTabPositoin());
            }
        };
        BusProvider.getBus().register(listener);
        try {
            tabs.getTabAt(2).select();
            // Runs the work the select queued on the main looper before its results are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, pager.getCurrentItem());
            assertEquals(2, main.getCurrentTab());
            // pageAt looks the fragment up by its tag, so this checks which fragment sits at
            // position 2 and not just the pager index.
            assertTrue(pageAt(main, 2) instanceof TabDeviceFragment);

            tabs.getTabAt(3).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, main.getCurrentTab());
            assertTrue(pageAt(main, 3) instanceof PersonalFragment);
            // Tab 0 is not listed: it was already selected before the listener was registered.
            assertEquals("[2, 3]", selected.toString());
        } finally {
            // Unregistered in finally so the listener does not outlive the test on the shared bus.
            BusProvider.getBus().unregister(listener);
        }
    }

    /** The page fragment the pager's adapter added for the position. */
    private static Fragment pageAt(MainActivity main, int position) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives the
        // fragments it adds; it matches here only while the adapter keeps the position as its item
        // id.
        return main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentPanel + ":" + position);
    }
}
