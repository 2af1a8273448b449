package com.yf.smart.weloopx.module.personal;

import android.os.Looper;
import android.view.View;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;

import org.xutils.http.request.UriRequest;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the personal tab's tests: the server stand-in (answering for QQ health's and WeChat
 * sport's hosts too), an account with its details filled in, and a day's data on the server.
 */
public final class PersonalTestSupport {

    private PersonalTestSupport() {
    }

    public static StandInServer startServer() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        System.setProperty(UriRequest.PROPERTY_REDIRECT, server.outsideHostsRedirect());
        return server;
    }

    public static void stopServer(StandInServer server) {
        System.clearProperty(UriRequest.PROPERTY_REDIRECT);
        server.stop();
    }

    /**
     * Registers and logs in, then saves the details the account setup asks for, so the main screen
     * opens without sending the user back to fill them in.
     */
    public static void logInWithDetails(StandInServer server, String phone, String nickname) throws Exception {
        AppTestSupport.registerAndLogIn(server, phone, "secret123");
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setNickname(nickname);
        account.setSex(1);
        account.setBirthday("1990");
        account.setStature(168);
        account.setWeight(55);
        account.setStepValue(8000);
        final AtomicReference<String> saved = new AtomicReference<>();
        UserManager.getInstance().updateUserAccount(account, new CompletionCallback() {
            @Override
            public void onComplete() {
                saved.set("ok");
            }

            @Override
            public void onResult(int code, String message) {
                saved.set(code + " " + message);
            }
        });
        waitFor("the details saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.get() != null;
            }
        });
        assertEquals("ok", saved.get());
    }

    /**
     * Uploads a day's steps as a sync from the watch does (yyyy-MM-dd; goal 10000).
     */
    public static void uploadDay(String date, int steps) throws Exception {
        DailyDataManager daily = DailyDataManager.getInstance();
        long day = TimeUtil.getDayBounds(date)[0];
        byte[] block = ("{\"dailyGain\":[{\"happenDate\":" + day + ",\"stepCount\":" + steps + ",\"calorie\":321,"
                + "\"distance\":5400,\"goal\":10000}]}").getBytes(StandardCharsets.UTF_8);
        daily.uploadData("AA:BB:CC:DD:EE:FF", 0, "8", block);
        final AtomicReference<String> uploaded = new AtomicReference<>();
        daily.requestData("EEFF", new CompletionCallback() {
            @Override
            public void onComplete() {
                uploaded.set("ok");
            }

            @Override
            public void onResult(int code, String message) {
                uploaded.set(code + " " + message);
            }
        });
        waitFor("the day uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded.get() != null;
            }
        });
        assertEquals("ok", uploaded.get());
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited 10 s for " + what);
    }

    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("tapping " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String today() {
        return TimeUtil.formatSeconds(TimeUtil.datePattern, System.currentTimeMillis() / 1000L);
    }
}
