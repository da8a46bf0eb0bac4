package com.apptimize;

import org.json.JSONObject;

/**
 * Takes what the realtime connection delivers to its {@link CommandDispatcher}: once connected the
 * connection becomes the error reporter's sink, each message is handled as a command, and on a
 * disconnect messages wait in the queue again.
 */
class ConnectionListener {
    final CommandDispatcher this$0;

    ConnectionListener(CommandDispatcher dispatcher) {
        this.this$0 = dispatcher;
    }

    void onConnected() {
        ErrorReporter.setSink(this$0.transport);
    }

    void onMessage(JSONObject message) {
        this$0.handleCommand(message, this$0.responseHandler);
    }

    void onDisconnected() {
        ErrorReporter.clearSink();
        CommandDispatcher.access$000(this$0, false);
    }
}
