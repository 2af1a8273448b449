package com.yf.smart.weloopx.app;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The application as the manifest creates it: it points the model at the server from the
 * settings, and a request the server refuses for its token reaches the screens as an
 * InvalidAccessTokenEvent on the bus instead of the caller's error branch.
 */
@RunWith(RobolectricTestRunner.class)
public class WeLoopApplicationTest {

    /**
     * Shared by the class's tests; set in startServer before any test runs and stopped in
     * stopServer after the last one.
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
    public void anInvalidTokenIsToldToTheScreens() throws Exception {
        // The behaviour under test belongs to the application, so the run must have created
        // WeLoopApplication and not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeLoopApplication);
        final AtomicReference<InvalidAccessTokenEvent> told = new AtomicReference<>();
        final AtomicReference<String> answered = new AtomicReference<>();
        // An anonymous object plays the screen; only once it is registered on the shared bus can
        // its @Subscribe method receive the event.
        Object screen = new Object() {
            @Subscribe
            public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
                told.set(event);
            }
        };
        BusProvider.getBus().register(screen);
        try {
            UserNetRequest.getUserProfile("no-such-token", new NetCallback<UserProfileResult>() {
                @Override
                public void onSuccess(UserProfileResult data) {
                    answered.set("success");
                }

                @Override
                public void onFailure(int errorCode, String errInfo) {
                    answered.set("failure " + errorCode);
                }
            });
            ServerTestSupport.await(told);
            // Null means neither onSuccess nor onFailure ran, even after the bus event arrived.
            assertNull(answered.get());
        } finally {
            // Unregistering in finally keeps this subscriber off the shared bus for later tests,
            // even when an assertion fails.
            BusProvider.getBus().unregister(screen);
        }
    }
}
