/*
 * Runs FileDownloader and HttpRequest against a local MockWebServer. The server's address goes
 * into the ssp.baseUrl system property before each test and is cleared after it. The download test
 * covers success for two content types, a 404 and a refused connection. The request tests cover
 * the posted JSON, the parsed response fields and delivery of the callback on the main looper.
 */
package com.velderio.ssp.ax.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // The tests expect requests built with setPath alone to reach this server, so the base URL
        // is set before any of them runs.
        System.setProperty("ssp.baseUrl", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so that no later test sees the port of a server that has already shut down.
        System.clearProperty("ssp.baseUrl");
        server.shutdown();
    }

    @Test
    public void downloadToFileWritesOnlyOn200() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5};
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes))
                .setHeader("Content-Type", "application/octet-stream"));
        File dest = new File(tmp.getRoot(), "a.bin");
        assertTrue(new FileDownloader().downloadToFile(server.url("/a.bin").toString(), dest));
        assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));

        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)).setHeader("Content-Type", "image/png"));
        File image = new File(tmp.getRoot(), "a.png");
        assertTrue(new FileDownloader().downloadToFile(server.url("/a.png").toString(), image));
        assertArrayEquals(bytes, Files.readAllBytes(image.toPath()));

        // A 404 must return false and leave no file at the destination.
        server.enqueue(new MockResponse().setResponseCode(404));
        File missing = new File(tmp.getRoot(), "b.bin");
        assertFalse(new FileDownloader().downloadToFile(server.url("/b.bin").toString(), missing));
        assertFalse(missing.exists());

        String url = server.url("/c.bin").toString();
        // With the server shut down the connection fails, and downloadToFile must report false
        // rather than throw.
        server.shutdown();
        assertFalse(new FileDownloader().downloadToFile(url, new File(tmp.getRoot(), "c.bin")));
    }

    @Test
    public void syncPostSendsJsonAndFillsResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        HttpRequest request = new HttpRequest().setPath("/p")
                .addParam("a", "x")
                .addParam("nan", Double.NaN)
                .addParam("n", 2)
                .executeAsync(null);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("/p", recorded.getPath());
        JSONObject sent = new JSONObject(recorded.getBody().readUtf8());
        assertEquals("x", sent.getString("a"));
        assertEquals(2, sent.getInt("n"));
        // JSON cannot hold NaN, and the request is expected to drop that parameter rather than
        // fail.
        assertFalse(sent.has("nan"));

        // These results are read right after executeAsync(null) returned, so with a null callback
        // the test relies on the exchange being finished by then.
        assertEquals(200, request.getResponseCode());
        assertEquals("{\"ok\":true}", request.getResponseBody());
        assertTrue(request.getResponseJson().getBoolean("ok"));
    }

    @Test
    public void non200LeavesBodyNullAndNonJsonLeavesJsonNull() {
        // A 500 leaves both the body and the JSON null, even though the server sent "{}".
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        HttpRequest failed = new HttpRequest().setPath("/p").executeAsync(null);
        assertEquals(500, failed.getResponseCode());
        assertNull(failed.getResponseBody());
        assertNull(failed.getResponseJson());

        // A 200 with text that isn't JSON keeps the raw body but gives null JSON.
        server.enqueue(new MockResponse().setBody("not json"));
        HttpRequest plain = new HttpRequest().setPath("/p").executeAsync(null);
        assertEquals("not json", plain.getResponseBody());
        assertNull(plain.getResponseJson());
    }

    @Test
    public void callbackRunsOnMainLooperWithResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"v\":1}"));
        // One-element arrays let the anonymous callback write results that the test thread then
        // reads.
        final HttpRequest[] answered = new HttpRequest[1];
        final boolean[] onMain = new boolean[1];
        new HttpRequest().setPath("/cb").executeAsync(new ResponseCallback() {
            @Override
            public void onResponse(HttpRequest request) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                answered[0] = request;
            }
        });
        // Waits at most 500 × 10 ms = 5 s; Robolectric runs tasks posted to the main looper only
        // when the looper is idled, so each pass idles it.
        for (int i = 0; i < 500 && answered[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the wait times out, onMain is still false and this assertion fails first.
        assertTrue(onMain[0]);
        assertEquals(200, answered[0].getResponseCode());
        assertEquals(1, answered[0].getResponseJson().getInt("v"));
    }
}
