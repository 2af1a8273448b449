package com.yf.smart.weloopx;

import org.junit.AfterClass;
import org.xutils.http.request.UriRequest;
import org.junit.BeforeClass;

import standin.server.StandInServer;

/**
 * For test classes that run the app against the server stand-in: the server is started before
 * the class's tests, with the app and the outside hosts it calls pointed at it, and stopped after
 * them.
 */
public abstract class StandInServerTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // Set only after the start, because the redirect target is the server's address.
        System.setProperty(UriRequest.PROPERTY_REDIRECT, server.outsideHostsRedirect());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the stop so that later test classes do not send outside-host requests to
        // a stopped server.
        System.clearProperty(UriRequest.PROPERTY_REDIRECT);
        server.stop();
    }
}
