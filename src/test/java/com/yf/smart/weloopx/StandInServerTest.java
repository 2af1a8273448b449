package com.yf.smart.weloopx;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.server.StandInServer;

/**
 * For test classes that run the app against the server stand-in: the server is started before
 * the class's tests, with the app pointed at it, and stopped after them.
 */
public abstract class StandInServerTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
