package com.yf.smart.weloopx.module.sport;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history of one sport mode, as the sport tab opens it: the runs on the server, newest first,
 * month by month under a header with the month's totals, and a run opening its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SportRecordActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static long monthStart(int monthsBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsBack);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void runsAreListedByMonthWithTotals() throws Exception {
        AppTestSupport.registerAndLogIn(server, "13900002001", "secret123");
        // the list asks month by month, from the 1st at the time of day it is now: the runs lie
        // after the 1st
        long thisMonth = monthStart(0);
        long lastMonth = monthStart(1);
        SportRecords.upload(
                SportRecords.activity("00000000000000000000000000000001", 4, thisMonth + 90000, 1800, 5000, 350000),
                SportRecords.activity("00000000000000000000000000000002", 4, thisMonth + 93600, 3600, 10000, 700000),
                SportRecords.activity("00000000000000000000000000000003", 4, lastMonth + 86400, 1200, 3000, 200000),
                SportRecords.activity("00000000000000000000000000000004", 9, thisMonth + 95000, 3600, 20000, 500000));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportRecordActivity.class);
        intent.putExtra("W4Label.Mode", 4);
        final SportRecordActivity activity = Robolectric.buildActivity(SportRecordActivity.class, intent)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSportRecord);
        // two months of runs, each under its header; the loading row goes once the months run out
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 5;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        View header = row(list, 0);
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        assertEquals("Runs in month " + month + ": 2 runs", text(header, R.id.tvMonth));
        assertEquals("15.0km", text(header, R.id.tvInstance));
        // 5400 s over 15 km
        assertEquals("6'00\"", text(header, R.id.tvSpace));

        // newest first, each with its start and distance
        assertEquals(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", thisMonth + 93600), text(row(list, 1), R.id.tvTime));
        assertEquals("10.0 km", text(row(list, 1), R.id.tvMainValue));
        assertEquals(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", thisMonth + 90000), text(row(list, 2), R.id.tvTime));
        assertEquals("Runs in month " + (month == 1 ? 12 : month - 1) + ": 1 runs", text(row(list, 3), R.id.tvMonth));
        assertEquals(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", lastMonth + 86400), text(row(list, 4), R.id.tvTime));

        // a run opens its detail
        row(list, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(thisMonth + 93600, ((ActivityEntity) detail.getSerializableExtra("data")).getStartTimestampInSecond());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
