/*
 * Wraps a Java-WebSocket client for one URI. connect starts the library client, which returns
 * without waiting for the handshake; onOpen reports when the socket is open. The library delivers
 * its callbacks on its own thread, and they reach the handler without taking this object's lock.
 * connect, close and send synchronize on this wrapper, so replacing the socket field cannot
 * interleave with a send or close on it.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The web socket under a {@link RealtimeConnection}: each connect opens a new Java-WebSocket client, and
 * what happens on it goes to a {@link WebSocketHandler}.
 */
class WebSocketClient {
    private final URI uri;
    private final WebSocketHandler handler;
    /**
     * Null until the first connect and replaced by each later one; close and send act on whichever
     * client was made last.
     */
    private org.java_websocket.client.WebSocketClient socket;

    WebSocketClient(URI uri, WebSocketHandler handler) {
        this.uri = uri;
        this.handler = handler;
    }

    synchronized void connect() {
        socket = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                handler.onOpen();
            }

            @Override
            public void onMessage(String text) {
                handler.onMessage(text);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Only the bytes from the buffer's position to its limit are copied, and get moves
                // the position past them.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                handler.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // The remote flag is dropped; the handler gets only the close code and reason.
                handler.onClose(code, reason);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        };
        socket.connect();
    }

    synchronized void close() {
        // Before any connect there is no client, so close does nothing.
        if (socket != null) {
            socket.close();
        }
    }

    // A send on a socket that has closed fails as the connection's caller expects a transport failure to.
    synchronized void send(byte[] data) throws IOException {
        try {
            socket.send(data);
        } catch (WebsocketNotConnectedException e) {
            throw new IOException(e);
        }
    }
}
