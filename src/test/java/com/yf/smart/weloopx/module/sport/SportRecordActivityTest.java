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
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history of one sport mode, as the Sport tab's card opens it: the runs on the server, newest
 * first, month by month under a header with the month's totals, a page of 15 or more at a time,
 * and a run opening its detail.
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

    /**
     * This is local midnight on the 1st of the month, monthsBack before this one, in seconds.
     */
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
    public void runsAreListedByMonthWithTotalsAndOlderMonthsComeOnScrolling() throws Exception {
        SportRecords.logIn(server, "13900002001");
        // Sixteen runs this month, the first on the 1st at 00:01, fill the first page (15 at
        // least); one is older.
        long thisMonth = monthStart(0);
        long lastMonth = monthStart(1);
        String[] runs = new String[18];
        for (int i = 0; i < 16; i++) {
            // Runs are 2 h apart starting at 00:01, so the 16th starts 30 h into the month, still
            // in this month.
            runs[i] = SportRecords.activity(String.format("%032x", i + 1), 4, thisMonth + 60 + i * 7200, 1800, 5000, 350000);
        }
        runs[16] = SportRecords.activity(String.format("%032x", 17), 4, lastMonth + 86400, 1200, 3000, 200000);
        // This record is of another mode, so it stays out of the running history.
        runs[17] = SportRecords.activity(String.format("%032x", 18), 9, thisMonth + 95000, 3600, 20000, 500000);
        SportRecords.upload(runs);

        // the running card of the Sport tab opens the history of runs
        SportFragment tab = SportRecords.openSportTab();
        RecyclerView cards = (RecyclerView) tab.getView().findViewById(R.id.vgSportStatistic);
        SportRecords.waitForRows(cards, 2);
        SportRecords.row(cards, 0, 1600).performClick();
        final SportRecordActivity activity = AppTestSupport.follow(tab.getActivity(), SportRecordActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSportRecord);

        // this month under its header, newest first, and the loading row
        SportRecords.waitForRows(list, 18);
        View header = SportRecords.row(list, 0, 600);
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        assertEquals("Runs in month " + month + ": 16 runs", text(header, R.id.tvMonth));
        // 16 runs of 5.0 km make 80.0 km.
        assertEquals("80.0km", text(header, R.id.tvInstance));
        // 16 x 1800 s over 80 km
        assertEquals("6'00\"", text(header, R.id.tvSpace));
        View newest = SportRecords.row(list, 1, 600);
        // The newest run is the sixteenth, i = 15.
        assertEquals(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", thisMonth + 60 + 15 * 7200), text(newest, R.id.tvTime));
        assertEquals("5.0 km", text(newest, R.id.tvMainValue));

        // scrolling to the loading row brings last month; the month before is empty: the end
        list.scrollToPosition(17);
        // The loading row gives way to last month's header and its one run. No loading row follows
        // because the month before is empty.
        SportRecords.waitForRows(list, 19);
        // The month before January is 12.
        assertEquals("Runs in month " + (month == 1 ? 12 : month - 1) + ": 1 runs",
                text(SportRecords.row(list, 17, 600), R.id.tvMonth));
        View older = SportRecords.row(list, 18, 600);
        assertEquals(TimeUtil.formatSeconds("yyyy-MM-dd HH:mm", lastMonth + 86400), text(older, R.id.tvTime));

        // a run opens its detail
        older.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the record under "data", the same extra the detail screen is opened with
        // elsewhere.
        assertEquals(lastMonth + 86400, ((ActivityEntity) detail.getSerializableExtra("data")).getStartTimestampInSecond());
    }
}
