/*
 * Adapts socket callbacks to the RealtimeConnection, passing each one on to a single connection
 * method with the same arguments. Text and binary messages reach separate methods, and errors
 * reach onFailure. The only state it keeps is the connection.
 */
package com.apptimize;

/**
 * Hands the events of the web socket to its {@link RealtimeConnection}.
 */
class WebSocketHandler {
    final RealtimeConnection connection;

    WebSocketHandler(RealtimeConnection connection) {
        this.connection = connection;
    }

    void onOpen() {
        connection.onSocketOpened();
    }

    void onMessage(String text) {
        connection.handleTextMessage(text);
    }

    void onMessage(byte[] data) {
        connection.handleBinaryMessage(data);
    }

    void onClose(int code, String reason) {
        connection.onClosedWithCode(code, reason);
    }

    void onError(Exception e) {
        connection.onFailure(e);
    }
}
