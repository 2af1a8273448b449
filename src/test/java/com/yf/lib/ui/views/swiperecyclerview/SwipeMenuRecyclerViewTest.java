/*
 * Builds the reminders list in a SwipeMenuRecyclerView with a single red Delete button in each
 * row's right menu, then drives it with synthetic touches. drag sends a down event, four moves and
 * an up event, then settle advances the clock 400 ms and calls computeScroll so the row's slide
 * finishes. A row's getScrollX shows how far its menu is open. The two listeners record
 * menu-button clicks and row clicks separately, so each test can tell which one a touch produced.
 */
package com.yf.lib.ui.views.swiperecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.module.device.module.reminder.adapter.ReminderSwipeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuRecyclerViewTest {

    /**
     * The width of the button in pixels. A fully opened right menu scrolls its row by this amount.
     */
    private static final int MENU_WIDTH = 120;

    private SwipeMenuRecyclerView list;
    /**
     * Each entry holds adapterPosition, menuPosition and direction.
     */
    private final List<int[]> menuClicks = new ArrayList<int[]>();
    private final List<ReminderEntity> reminderClicks = new ArrayList<ReminderEntity>();

    /** The reminders page: one delete button on the right of every row. */
    @Before
    public void showReminders() {
        // setup() runs the activity through its lifecycle up to resumed.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Only the right menu gets an item. The left menu stays empty, which is why a
                // swipe to the right leaves the row in place.
                rightMenu.addMenuItem(new SwipeMenuItem(activity).setBackgroundColor(Color.RED)
                        .setText("Delete").setTextColor(Color.WHITE).setTextSize(16)
                        .setWidth(MENU_WIDTH).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        list.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition,
                                    int direction) {
                // Closing the menu here is what the first test checks after settle.
                menuBridge.closeMenu();
                menuClicks.add(new int[]{adapterPosition, menuPosition, direction});
            }
        });
        List<ReminderEntity> reminders = new ArrayList<ReminderEntity>();
        for (int i = 0; i < 3; i++) {
            ReminderEntity reminder = new ReminderEntity();
            reminder.setContent("Reminder " + i);
            // Gives 09:00:00 to 09:02:00. The single-digit pattern holds only while i stays below
            // 10.
            reminder.setDateAndTime("2024-03-07 09:0" + i + ":00");
            reminders.add(reminder);
        }
        ReminderSwipeAdapter adapter = new ReminderSwipeAdapter(activity, reminders);
        adapter.setListener(new ReminderSwipeAdapter.OnSwipeReminderClickListener() {
            @Override
            public void onReminderClick(View view, ReminderEntity alarm) {
                reminderClicks.add(alarm);
            }
        });
        list.setAdapter(adapter);
        // The list is 480 px wide, so an open right menu covers x from 360 to 480.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Idling lets the rows be laid out before the tests read getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(View row, float fromX, float toX) {
        // y is the row's vertical middle, so every event lands on this row.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // Events go to the list, not to the row, so the list's own touch handling decides between
        // swipe and click.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        int steps = 4;
        for (int i = 1; i <= steps; i++) {
            // For a drag from 400 to 200 the moves land at 350, 300, 250 and 200, 20 ms apart.
            float x = fromX + (toX - fromX) * i / steps;
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, toX, y, 0));
        settle(row);
    }

    private void tap(View row, float x) {
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the row's slide run to its end. */
    private static void settle(View row) {
        // 400 ms is taken as long enough for the slide to end. computeScroll then applies the
        // scroller's position to the row.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        row.computeScroll();
    }

    @Test
    public void swipingLeftOpensTheDeleteButtonAndItsClickReachesTheListener() {
        View row = list.getChildAt(1);
        // The 200 px drag is wider than the button, so the row opens fully to MENU_WIDTH.
        drag(row, 400, 200);
        assertEquals(MENU_WIDTH, row.getScrollX());

        // the button now fills the row's last MENU_WIDTH pixels
        tap(row, 480 - MENU_WIDTH / 2f);
        // Position 1 is the row that was dragged, and menu position 0 is the Delete button.
        assertEquals(1, menuClicks.size());
        assertEquals(1, menuClicks.get(0)[0]);
        assertEquals(0, menuClicks.get(0)[1]);
        assertEquals(SwipeMenuRecyclerView.RIGHT_DIRECTION, menuClicks.get(0)[2]);
        // A tap on the button is not also a click on the row.
        assertTrue(reminderClicks.isEmpty());

        // the listener closed the menu through the bridge
        settle(row);
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void shortSwipesSpringBackAndATouchElsewhereOnlyClosesTheOpenRow() {
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);

        // less than half the button: the row closes again
        drag(first, 400, 400 - MENU_WIDTH / 3f);
        // 40 px is less than half of the 120 px button, so the row springs back to 0.
        assertEquals(0, first.getScrollX());

        drag(first, 400, 200);
        assertEquals(MENU_WIDTH, first.getScrollX());
        // a tap on another row closes the open one and is not a click on that row
        tap(second, 100);
        settle(first);
        assertEquals(0, first.getScrollX());
        // The tap that closed the first row was not reported as a click on the second.
        assertTrue(reminderClicks.isEmpty());
        // the next tap is a click again
        tap(second, 100);
        // Row 1's content is "Reminder 1", set up in showReminders.
        assertEquals(1, reminderClicks.size());
        assertEquals("Reminder 1", reminderClicks.get(0).getContent());
        assertTrue(menuClicks.isEmpty());

        // there is no left menu, so a swipe to the right does not move the row
        drag(first, 100, 300);
        // No left menu exists, so this rightward drag leaves the row at 0.
        assertEquals(0, first.getScrollX());
    }
}
