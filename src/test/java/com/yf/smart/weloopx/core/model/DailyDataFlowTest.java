/*
 * Stores a raw watch block with DailyDataManager, uploads it to a StandInServer shared by the
 * class, and reads the results back through the daily and sport models. The first test checks
 * three things: the server got the bytes unchanged, the phone's queue empties, and the day can be
 * rebuilt by download after its row is deleted through the content provider. The second test
 * uploads an activity record, queries SportModel by mode and month, and checks the totals per
 * mode. Each test first registers its own number, because the stored data belong to the logged-in
 * user.
 */
package com.yf.smart.weloopx.core.model;

import android.content.ContentResolver;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;
import com.yf.smart.weloopx.core.sport.SportModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.yf.smart.weloopx.core.model.ServerTestSupport.Outcome;
import static com.yf.smart.weloopx.core.model.ServerTestSupport.await;
import static com.yf.smart.weloopx.core.model.ServerTestSupport.completion;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A day's data through the daily model: the raw block read from the watch is uploaded, the
 * server's answer is stored, and the day comes back by download once the phone has lost it; a
 * run uploaded the same way shows in the sport records of its month.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyDataFlowTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void uploadThenDownloadADay() throws Exception {
        ServerTestSupport.register(server, "13900000001", "secret123");
        DailyDataManager daily = DailyDataManager.getInstance();

        // The day's start, in seconds: the next test adds 7 * 3600 to such a start and compares
        // the sum with getStartTimestampInSecond.
        long day = TimeUtil.getDayBounds("2024-03-05")[0];
        // One dailyGain entry for that day, with 8123 steps and a distance of 5400; these values
        // are checked after the upload and again after the download.
        byte[] block = ("{\"dailyGain\":[{\"happenDate\":" + day + ",\"stepCount\":8123,\"calorie\":321,"
                + "\"distance\":5400,\"goal\":10000}]}").getBytes(StandardCharsets.UTF_8);
        daily.saveOriginalData("AA:BB:CC:DD:EE:FF", 0, "8", block);
        assertEquals(1, daily.getOriginalData().size());

        AtomicReference<Outcome<Boolean>> upload = new AtomicReference<>();
        // The step count is read right after the callback reports success, so the server's answer
        // has been stored by then.
        daily.uploadOriginalData("EEFF", completion(upload));
        assertTrue(String.valueOf(await(upload)), upload.get().isSuccess());
        List<byte[]> received = server.originals("13900000001");
        assertEquals(1, received.size());
        // Byte-for-byte equal, so the upload sends the block unchanged.
        assertArrayEquals(block, received.get(0));
        assertTrue("uploaded blocks leave the phone", daily.getOriginalData().isEmpty());
        assertEquals(8123, daily.getDailyGainByDate("2024-03-05").getStepCount());

        // the phone loses the day, then downloads it again
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Deletes the user's table_daily_gain rows directly through the provider;
        // onDeviceDataChanged follows so that the next read reflects the deletion.
        resolver.delete(StorageUri.buildUserUri("table_daily_gain", UserManager.getInstance().getUserId()), null, null);
        daily.onDeviceDataChanged();
        // A day with no stored row still comes back as an entity, with 0 steps rather than null.
        assertEquals(0, daily.getDailyGainByDate("2024-03-05").getStepCount());

        AtomicReference<Outcome<Boolean>> download = new AtomicReference<>();
        // Fetches the day from the server and stores it again; the distance is checked too, to
        // show the whole record came back and not only the step count.
        daily.downloadDailyData("2024-03-05", 1, completion(download));
        assertTrue(String.valueOf(await(download)), download.get().isSuccess());
        assertEquals(8123, daily.getDailyGainByDate("2024-03-05").getStepCount());
        assertEquals(5400, daily.getDailyGainByDate("2024-03-05").getDistance());
    }

    @Test
    public void uploadedRunIsListedInItsMonthAndCounted() throws Exception {
        ServerTestSupport.register(server, "13900000002", "secret123");
        DailyDataManager daily = DailyDataManager.getInstance();

        // The offset puts the run 7 hours into the day, and with its end at start + 1800 it lasts
        // 30 minutes, so it stays inside 2024-03-05.
        long start = TimeUtil.getDayBounds("2024-03-05")[0] + 7 * 3600;
        // Mode 4 is the mode that the sport list and the statistics below are asked for and
        // expected to return.
        byte[] block = ("{\"activity\":[{\"uuid\":\"00112233445566778899aabbccddeeff\",\"mode\":4,"
                + "\"startTimestamp\":" + start + ",\"endTimestamp\":" + (start + 1800) + ",\"distance\":5000.0,"
                + "\"calorie\":350000,\"stepCount\":6000}]}").getBytes(StandardCharsets.UTF_8);
        daily.saveOriginalData("AA:BB:CC:DD:EE:FF", 0, "8", block);
        AtomicReference<Outcome<Boolean>> upload = new AtomicReference<>();
        daily.uploadOriginalData("EEFF", completion(upload));
        assertTrue(String.valueOf(await(upload)), upload.get().isSuccess());

        // The month is chosen by its first day's start, so 2024-03-01 covers the run on
        // 2024-03-05.
        long march = TimeUtil.getDayBounds("2024-03-01")[0];
        final AtomicReference<Outcome<List<SportItemEntity>>> runs = new AtomicReference<>();
        SportModel.getInstance().loadSportList(4, march, new ResultCallback<List<SportItemEntity>>() {
            @Override
            public void onSuccess(List<SportItemEntity> items) {
                runs.set(Outcome.success(items));
            }

            @Override
            public void onResult(int code, String message) {
                runs.set(Outcome.<List<SportItemEntity>>failure(code, message));
            }
        }, true);
        assertTrue(String.valueOf(await(runs)), runs.get().isSuccess());
        assertEquals(1, runs.get().value.size());
        SportItemEntity run = runs.get().value.get(0);
        assertEquals(start, run.getActivityEntity().getStartTimestampInSecond());
        // The JSON distance 5000.0 comes back as 5000.
        assertEquals(5000, run.getSportStatistic().getDistance());

        final AtomicReference<Outcome<List<SportItemEntity>>> april = new AtomicReference<>();
        // The same query for April must succeed with an empty list, which shows the list is
        // limited to its month; a failure would leave value null and break the check below.
        SportModel.getInstance().loadSportList(4, TimeUtil.getDayBounds("2024-04-01")[0],
                new ResultCallback<List<SportItemEntity>>() {
                    @Override
                    public void onSuccess(List<SportItemEntity> items) {
                        april.set(Outcome.success(items));
                    }

                    @Override
                    public void onResult(int code, String message) {
                        april.set(Outcome.<List<SportItemEntity>>failure(code, message));
                    }
                }, true);
        assertTrue("a month without runs is empty", await(april).value.isEmpty());

        final AtomicReference<Outcome<List<SportStatisticEntity>>> career = new AtomicReference<>();
        // Totals by mode should hold one entry, for mode 4, counting the single run.
        SportModel.getInstance().loadStatistics(new ResultCallback<List<SportStatisticEntity>>() {
            @Override
            public void onSuccess(List<SportStatisticEntity> list) {
                career.set(Outcome.success(list));
            }

            @Override
            public void onResult(int code, String message) {
                career.set(Outcome.<List<SportStatisticEntity>>failure(code, message));
            }
        }, true);
        assertTrue(String.valueOf(await(career)), career.get().isSuccess());
        assertEquals(1, career.get().value.size());
        assertEquals(4, career.get().value.get(0).getMode());
        assertEquals(1, career.get().value.get(0).getCount());
    }
}
