/*
 * Sends requests built by HttpHelper through HttpClient.http() to an in-process HttpServer on a
 * free loopback port. Each server handler stores the request's method, raw query, body and
 * YFHeader header, then replies with a fixed status and text, and the tests compare those fields
 * with what was sent. Recorder is the xUtils callback: it keeps the result or error and a finished
 * flag. Its await keeps running the Robolectric main looper until onFinished, because the
 * callbacks are delivered there. The server is started before each test and stopped after it.
 */
package com.yf.lib.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's requests through HttpHelper and HttpClient (x.http()) against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    /**
     * Gives each test a fresh directory, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String baseUrl;
    /**
     * These fields are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String method;
    private volatile String query;
    private volatile String body;
    private volatile String yfHeader;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                reply(exchange, 200, "{\"result\":0,\"message\":\"ok\"}");
            }
        });
        server.createContext("/files/face.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                reply(exchange, 200, "watch-face-bytes");
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                reply(exchange, 500, "server failed");
            }
        });
        server.start();
        // The real port is known only once the server is bound, so the URL is built from
        // getAddress.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** A post built by HttpHelper carries the shared YFHeader and its form fields; the callback gets the body. */
    @Test
    public void postCarriesSharedHeaderAndFormAndHandsBodyToCallback() {
        RequestParams params = HttpHelper.createRequestParams(baseUrl + "/user/login");
        params.addBodyParameter("mobile", "13800000000");
        // The space and the ampersand check form encoding: the body must contain a+b%26c.
        params.addBodyParameter("password", "a b&c");
        Recorder<String> recorder = new Recorder<>();

        HttpClient.http().post(params, recorder);
        recorder.await();

        assertEquals("POST", method);
        // The header must equal the JSON HttpHelper builds for the shared header.
        assertEquals(HttpHelper.getInstance().toHeaderJson(), yfHeader);
        // The fields appear in the order they were added.
        assertEquals("mobile=13800000000&password=a+b%26c", body);
        assertNull(recorder.error);
        assertEquals("{\"result\":0,\"message\":\"ok\"}", recorder.result);
    }

    /** A get for a File saves the body at the save path, its body fields sent in the query. */
    @Test
    public void getForFileSavesBodyAtSavePathWithFieldsInQuery() throws IOException {
        // The faces subdirectory does not exist yet, so the save must create it.
        File target = new File(folder.getRoot(), "faces/face.bin");
        RequestParams params = HttpHelper.createRequestParams(baseUrl + "/files/face.bin");
        params.addBodyParameter("watchNo", "7");
        // With auto-rename off, the file is saved at exactly the given path.
        params.setAutoRename(false);
        params.setSaveFilePath(target.getAbsolutePath());
        // The anonymous subclass records Recorder<File> as its generic superclass, which is
        // readable at runtime by reflection. A plain new Recorder<File>() keeps no type argument.
        Recorder<File> recorder = new Recorder<File>() {
        };

        HttpClient.http().get(params, recorder);
        recorder.await();

        assertEquals("GET", method);
        // For a GET, the body parameters are sent as the query string.
        assertEquals("watchNo=7", query);
        assertNull(recorder.error);
        assertEquals(target.getAbsolutePath(), recorder.result.getAbsolutePath());
        assertEquals("watch-face-bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    /** A failing status reaches onError with the status, never onSuccess, and onFinished still runs. */
    @Test
    public void failingStatusGoesToOnError() {
        Recorder<String> recorder = new Recorder<>();

        HttpClient.http().get(HttpHelper.createRequestParams(baseUrl + "/broken"), recorder);
        recorder.await();

        assertNull(recorder.result);
        // valueOf(error) is the failure message, so a wrong error is shown. If error is null,
        // getMessage throws a NullPointerException instead.
        assertTrue(String.valueOf(recorder.error), recorder.error.getMessage().contains("500"));
    }

    /**
     * Reads the whole request body: read returns -1 at the end, which ends the loop.
     */
    private void record(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        query = exchange.getRequestURI().getRawQuery();
        yfHeader = exchange.getRequestHeaders().getFirst("YFHeader");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        body = out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Sends the status with the exact body length as Content-Length. This must happen before
        // the body stream is written.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream completes the exchange.
        out.close();
    }

    /** Records what the app's callback receives; await() runs the main looper until onFinished. */
    private static class Recorder<T> implements Callback.CommonCallback<T> {
        T result;
        Throwable error;
        boolean finished;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error = ex;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // A cancellation is stored as an error too, so result stays null.
            error = cex;
        }

        @Override
        public void onFinished() {
            finished = true;
        }

        void await() {
            // The wait is capped at 10 seconds.
            long deadline = System.currentTimeMillis() + 10000;
            while (!finished && System.currentTimeMillis() < deadline) {
                // Runs any callbacks posted to the main looper. The short sleep gives the
                // background request time to progress.
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Fails if the deadline passed before onFinished ran.
            assertTrue("callback finished", finished);
        }
    }
}
