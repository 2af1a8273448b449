package com.yf.smart.weloopx.module.device.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.watch.RobolectricWatchHost;
import standin.watch.StandInWatch;
import standin.watch.WatchTools;

/**
 * For the device tools' tests: the stand-in watch of a given model, taking files and answering the
 * tools' commands, next to the phone; views found by their text.
 */
final class ToolsTestSupport {

    /** The screens a test opened, closed by {@link #closeScreens}. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private ToolsTestSupport() {
    }

    /**
     * Opens the screen as the app does (created, started, resumed); it stays open until
     * {@link #closeScreens}.
     */
    static <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // The controller is kept so closeScreens can close it. A screen opened without this helper
        // stays open.
        screens.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens the test opened, as leaving them does: their receivers, bus handlers and
     * connection listeners are given up, so they can't answer the next test's watch and broadcasts
     * (the app's singletons outlive a test).
     */
    static void closeScreens() {
        // The list is cleared even if a close throws, so no screen carries into the next test.
        // Screens after the failing one are then left unclosed.
        try {
            for (ActivityController<?> screen : screens) {
                screen.close();
            }
        } finally {
            screens.clear();
        }
    }

    /**
     * The watch, switched on next to the phone, reporting the model number and name given.
     */
    static StandInWatch placeWatch(String modelNumber, String name) {
        StandInWatch watch = new StandInWatch(DeviceTestSupport.WATCH_ADDRESS, name);
        watch.setModelNumber(modelNumber);
        WatchTools.install(watch);
        RobolectricWatchHost.place(RuntimeEnvironment.getApplication(), watch);
        return watch;
    }

    /** The first text view under the view that shows the text. */
    static TextView findByText(View view, String text) {
        // contentEquals compares content, so styled or spanned text matches as well. A null text
        // argument throws.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The search is depth first in child order, and the first match in that order wins. It
        // returns null when nothing matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
