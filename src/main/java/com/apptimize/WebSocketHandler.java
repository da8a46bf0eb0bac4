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
        connection.onClosed();
    }

    void onMessage(String text) {
        RealtimeConnection.access$000(connection, text);
    }

    void onMessage(byte[] data) {
        RealtimeConnection.access$100(connection, data);
    }

    void onClose(int code, String reason) {
        RealtimeConnection.access$200(connection, code, reason);
    }

    void onError(Exception e) {
        connection.onFailure(e);
    }
}
