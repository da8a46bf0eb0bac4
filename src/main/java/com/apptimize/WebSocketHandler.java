package com.apptimize;

/**
 * Hands the events of the web socket to its {@link RealtimeConnection}.
 */
class WebSocketHandler {
    final RealtimeConnection this$0;

    WebSocketHandler(RealtimeConnection connection) {
        this.this$0 = connection;
    }

    void onOpen() {
        this$0.onClosed();
    }

    void onMessage(String text) {
        RealtimeConnection.access$000(this$0, text);
    }

    void onMessage(byte[] data) {
        RealtimeConnection.access$100(this$0, data);
    }

    void onClose(int code, String reason) {
        RealtimeConnection.access$200(this$0, code, reason);
    }

    void onError(Exception e) {
        this$0.onFailure(e);
    }
}
