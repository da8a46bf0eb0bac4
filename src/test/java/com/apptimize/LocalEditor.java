/*
 * Runs a WebSocket server that the SDK connects to as its editor. It queues each opened and closed
 * connection and every message received, so tests can wait on them with timeouts. startWithSdk
 * starts the server, waits for its start callback, and sets the app key override to the server's
 * URL and port before starting the SDK. connect and awaitConnected then wait until both ends
 * report the link. shutdown resets the transport and clears the overrides, and must follow every
 * test.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.Robolectric;

/**
 * A visual editor on this machine (127.0.0.1, a free port) for the realtime connection: the SDK is started
 * against it, and it keeps the connections it sees and what the SDK sends, unpacked. {@link #shutdown()} ends
 * both sides.
 */
class LocalEditor extends WebSocketServer {
    /**
     * These queues are filled from the server's callback threads and polled by the test thread.
     */
    final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    final BlockingQueue<WebSocket> closed = new LinkedBlockingQueue<>();
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Released by onStart, so the port is read only after the server has started.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * The SDK's config store, set by startWithSdk. awaitConnected and shutdown rely on it, so an
     * editor built with the constructor alone cannot use them.
     */
    CommandDispatcher dispatcher;

    LocalEditor() {
        // Port 0 lets the system pick any free port.
        super(new InetSocketAddress("127.0.0.1", 0));
        // Address reuse lets the next test bind a new server without waiting for the previous
        // socket to time out.
        setReuseAddr(true);
    }

    /** Starts an editor, then the SDK as {@link SdkFixture} does, as a debuggable app, with the editor's URL. */
    static LocalEditor startWithSdk() throws Exception {
        LocalEditor editor = new LocalEditor();
        editor.start();
        // The test fails if the server has not started within 5 s.
        assertTrue(editor.started.await(5, TimeUnit.SECONDS));
        DebugFlags.overrideAppKey = "ws://127.0.0.1:" + editor.getPort();
        editor.dispatcher = SdkFixture.startDebuggable("app-key").getConfigStore();
        return editor;
    }

    /** Brings an activity to the foreground, which starts the SDK's connection, and waits until both sides see it open. */
    WebSocket connect() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        return awaitConnected();
    }

    WebSocket awaitConnected() throws Exception {
        // This is null if no connection arrived within 10 s; the wait loop is then skipped and the
        // assertion below fails.
        WebSocket socket = opened.poll(10, TimeUnit.SECONDS);
        // The server can see the open before the SDK's transport reports ready, so this polls
        // every 20 ms for up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (socket != null && !dispatcher.isTransportReady() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(dispatcher.isTransportReady());
        return socket;
    }

    /** The next message the SDK sent that matches, waiting at most 5 s; those before it are passed over. */
    String awaitMessage(Predicate<String> wanted) throws InterruptedException {
        return awaitMessage(wanted, 5000);
    }

    String awaitMessage(Predicate<String> wanted, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // The remaining time is recomputed from a fixed deadline, so non-matching messages use up
        // the wait rather than extend it. With 500 ms and a non-matching message at 200 ms, about
        // 300 ms remain. Skipped messages are removed from the queue for good, and the method
        // returns null at the deadline.
        for (long left = millis; left > 0; left = deadline - System.currentTimeMillis()) {
            String message = received.poll(left, TimeUnit.MILLISECONDS);
            if (message != null && wanted.test(message)) {
                return message;
            }
        }
        return null;
    }

    /** Closes the SDK's connection for good, then stops the editor. */
    void shutdown() throws Exception {
        if (dispatcher != null) {
            // Resetting keeps the link closed, as
            // staysClosedAfterResetUntilTheHeartbeatStartsItAgain shows, so the SDK does not
            // reconnect while the server stops.
            dispatcher.transport.reset();
        }
        DebugFlags.overrideAppKey = null;
        // Passing null only forgets the cached debuggable check; the transport was already reset
        // above.
        SdkFixture.stopDebuggable(null);
        // Waits up to 1000 ms for the server to stop.
        stop(1000);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        opened.add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        closed.add(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        // Binary frames are copied out of the buffer and unpacked, so received always holds text.
        // A frame that cannot be unpacked is queued as an "undecodable:" line instead of being
        // dropped.
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        try {
            received.add(PayloadCodec.decode(data));
        } catch (IOException e) {
            received.add("undecodable: " + e);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }
}
