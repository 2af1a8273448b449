/*
 * Helpers shared by the account and daily-data tests. They start a StandInServer and point the app
 * at it, turn callbacks into Outcome values held in AtomicReference slots, and block on those
 * slots while running the Robolectric main looper. register chains requestVerifyCode, the code the
 * server recorded, newAccount and AccountManager.register, and asserts at each step, so a test can
 * start from a user who is signed up. All waiting goes through await, so callbacks the app posts
 * to the main looper run on the test thread.
 */
package com.yf.smart.weloopx.core.model;

import android.os.Looper;

import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and points the app's base URL setting at it (the application reads
 * it when it is created), waits for answers the app delivers on the main looper, and registers
 * users the way the registration screen does.
 */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    public static StandInServer startServer() throws IOException {
        // Each start gets a fresh temporary directory, which is handed to the server for the files
        // it keeps.
        File files = Files.createTempDirectory("standin-files").toFile();
        StandInServer server = StandInServer.start(0, files, System.out);
        // A JVM-wide system property; the application reads it when it is created, so the tests
        // call this from @BeforeClass.
        System.setProperty(AppConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        return server;
    }

    /**
     * Runs the main looper until the slot is filled, for up to ten seconds.
     */
    public static <T> T await(AtomicReference<T> slot) throws InterruptedException {
        // The deadline is wall-clock time, 10000 ms after the call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper does not run by itself under Robolectric; idling it runs the posted
            // callbacks that fill the slot.
            shadowOf(Looper.getMainLooper()).idle();
            // The slot must start empty, because a value left in it from earlier is returned at
            // once.
            if (slot.get() != null) {
                return slot.get();
            }
            Thread.sleep(10);
        }
        // fail throws AssertionError, so the return below is never reached.
        fail("no answer within 10 s");
        return null;
    }

    /** What a callback was told: success (with its value) or a failure code and message. */
    static final class Outcome<T> {
        /**
         * Null for failures; on success it holds whatever the callback got.
         */
        final T value;
        final int code;
        final String message;

        private Outcome(T value, int code, String message) {
            this.value = value;
            this.code = code;
            this.message = message;
        }

        static <T> Outcome<T> success(T value) {
            return new Outcome<>(value, 0, null);
        }

        static <T> Outcome<T> failure(int code, String message) {
            return new Outcome<>(null, code, message);
        }

        /**
         * Looks only at the code, so success() always counts as success because it stores 0, and
         * so would a failure reported with code 0.
         */
        boolean isSuccess() {
            return code == 0;
        }

        @Override
        public String toString() {
            // Used as the assertion message, so a failed check shows the code and the server's
            // text.
            return isSuccess() ? "success(" + value + ")" : "failure(" + code + ", " + message + ")";
        }
    }

    /**
     * Adapts a CompletionCallback to a slot: onComplete stores success(true) and onResult stores
     * the code and the message.
     */
    static CompletionCallback completion(final AtomicReference<Outcome<Boolean>> slot) {
        return new CompletionCallback() {
            @Override
            public void onComplete() {
                slot.set(Outcome.success(true));
            }

            @Override
            public void onResult(int code, String message) {
                slot.set(Outcome.<Boolean>failure(code, message));
            }
        };
    }

    public static void register(StandInServer server, String phone, String password) throws Exception {
        // The server records the text-message code it sends, and the test reads it back from
        // there.
        requestVerifyCode(server, phone);
        String code = server.lastVerifyCode(phone);
        assertNotNull("the verify code went out by text message", code);

        AtomicReference<Outcome<Boolean>> result = new AtomicReference<>();
        AccountManager.getInstance().register(newAccount(phone, password, code), completion(result));
        assertTrue(String.valueOf(await(result)), result.get().isSuccess());
    }

    /**
     * As the registration screen does: fetch the picture code for this device, then ask for the
     * text message with what the picture shows.
     */
    static void requestVerifyCode(StandInServer server, String phone) throws Exception {
        // One device id per phone number, for example serial-13800000001, so each number's picture
        // code is kept apart on the server.
        String device = "serial-" + phone;
        final AtomicReference<Outcome<File>> picture = new AtomicReference<>();
        AccountManager.getInstance().downloadRandomCode(device, new NetCallback<File>() {
            @Override
            public void onSuccess(File data) {
                picture.set(Outcome.success(data));
            }

            @Override
            public void onError(int errorCode, String errInfo) {
                picture.set(Outcome.<File>failure(errorCode, errInfo));
            }
        });
        assertTrue(String.valueOf(await(picture)), picture.get().isSuccess());
        // Reads what the picture shows from the server, as a user would read it off the image.
        String shown = server.pictureCode(device);

        final AtomicReference<Outcome<VerifyCodeResult>> sent = new AtomicReference<>();
        // Must follow the picture download, because it sends that file's name together with the
        // same device id and the code the picture shows.
        AccountManager.getInstance().requestVerifyCode(null, phone, "1", device, shown,
                picture.get().value.getName(), new ResultCallback<VerifyCodeResult>() {
                    @Override
                    public void onSuccess(VerifyCodeResult result) {
                        sent.set(Outcome.success(result));
                    }

                    @Override
                    public void onResult(int code, String message) {
                        sent.set(Outcome.<VerifyCodeResult>failure(code, message));
                    }
                });
        assertTrue(String.valueOf(await(sent)), sent.get().isSuccess());
    }

    /** What the registration screen fills in: the password goes as its MD5. */
    static UserAccountEntity newAccount(String phone, String password, String code) {
        UserAccountEntity account = new UserAccountEntity();
        account.setMobile(phone);
        account.setPwd(CommonUtils.md5(password, 32));
        account.setCheckCode(code);
        account.setUserType(0);
        account.setClientType(1);
        return account;
    }
}
