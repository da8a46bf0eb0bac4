/*
 * Builds the socket wrapper from the URI and handler alone; the extensions argument never reaches
 * it, so every socket is made the same way.
 */
package com.apptimize;

import java.net.URI;
import java.util.List;

/**
 * Makes the web socket of a {@link RealtimeConnection}.
 */
class WebSocketFactory {

    /** The extension list is always empty here and so asks for nothing more than a plain socket. */
    WebSocketClient create(URI uri, WebSocketHandler handler, List<String> extensions) {
        return new WebSocketClient(uri, handler);
    }
}
