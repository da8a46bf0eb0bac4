/*
 * Runs a local HTTP server that counts requests to /config and answers with a one-variant config,
 * then checks that no request ever reaches it. The builders make a config from variant objects,
 * each with one batch whose conditions are inserted as raw text. One test hands a parsed config to
 * the download manager and checks which variant ids survive evaluation, both before and after a
 * fetch attempt. The other drives a ConfigFetcher with a recording handler, first online, where it
 * fails, then offline after a connectivity broadcast, where it is skipped.
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The config fetched from its URL (a server on this machine) and evaluated. The request method is a hidden
 * (empty) string, so no request leaves: every fetch ends as a failure, and the config is handed in directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFetchTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The counter goes up before the reply is sent, so a count of zero proves that no request
        // arrived.
        server.createContext("/config", exchange -> {
            requests.incrementAndGet();
            byte[] body = config(variant(41, "fetched", "")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static String variant(long id, String experiment, String conditions) {
        // The id serves as both id and variant id and makes the name: id 11 gives variantName v11,
        // with cycle 1.
        return "{\"id\":" + id + ",\"experimentName\":\"" + experiment + "\",\"variantId\":" + id
                + ",\"variantName\":\"v" + id + "\",\"cycle\":1,\"batches\":[{\"conditions\":[" + conditions + "]}]}";
    }

    static String config(String... variants) {
        // Version 2 with the variants joined by commas; no variants gives an empty array.
        return "{\"version\":2,\"variants\":[" + String.join(",", variants) + "]}";
    }

    @Test
    public void configIsNotFetchedButOneHandedInIsEvaluatedAndKept() throws Exception {
        DownloadManager manager = SdkFixture.start("app-key").getExperiments();

        // A fetch with no root, only the URL, sends no request and sets no state.
        manager.trackRun(null, url, null);
        assertEquals(0, requests.get());
        assertNull(manager.getState());

        // one experiment without conditions; one whose only variant has a condition that is never ready
        ElementNode root = ElementNode.parse(new JSONObject(config(variant(11, "open", ""),
                variant(21, "targeted", "{\"operator\":\"EQUALS\",\"property\":\"country\",\"value\":\"x\"}"))),
                Apptimize.serviceLocator);
        // With the root handed in and hash h1, it becomes the current state; only id 11 survives
        // evaluation, since variant 21's condition is never ready.
        manager.trackRun(root, null, "h1");
        assertSame(root, manager.getCurrentState().getRoot());
        assertEquals(Collections.singleton(11L), manager.getState().getIds());

        // A later fetch attempt leaves the handed-in root and its ids in place and still sends no
        // request.
        manager.trackRun(null, url, null);
        assertEquals(0, requests.get());
        assertSame(root, manager.getCurrentState().getRoot());
        assertEquals(Collections.singleton(11L), manager.getState().getIds());
    }

    @Test
    public void fetcherReportsFailureOnlineAndSkipOffline() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkMonitor monitor = new NetworkMonitor(app, Apptimize.handler, Apptimize.serviceLocator);
        // A seeded Random makes any random draw in the fetcher repeatable.
        ConfigFetcher fetcher = new ConfigFetcher(new SdkConfig(), new Random(1), new AppInfo("model", "1"), "key",
                Apptimize.serviceLocator, monitor);
        Recorder online = new Recorder();
        fetcher.fetchConfig(url, null, online);
        // Online, the log shows only failure; no start, success or finish callback comes before or
        // after it.
        assertEquals("failure ", online.log.toString());

        // Clearing the active network, broadcasting the connectivity change and idling the main
        // looper lets the registered receivers run before the next fetch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        Recorder offline = new Recorder();
        fetcher.fetchConfig(url, "h1", offline);
        // Offline, the fetch is skipped instead of failing, and the server counted no request
        // across both fetches.
        assertEquals("skipped ", offline.log.toString());
        assertEquals(0, requests.get());
    }

    /**
     * Logs each callback as a word and a space in arrival order, so one string shows both which
     * callbacks ran and in what sequence.
     */
    private static final class Recorder implements ResponseHandler<JSONObject> {
        final StringBuilder log = new StringBuilder();

        @Override
        public void onStart() {
            log.append("start ");
        }

        @Override
        public void onSuccess(JSONObject response, HttpURLConnection connection) {
            log.append("success ");
        }

        @Override
        public void onFinish() {
            log.append("finish ");
        }

        @Override
        public void onFailure() {
            log.append("failure ");
        }

        @Override
        public void onSkipped() {
            log.append("skipped ");
        }
    }
}
