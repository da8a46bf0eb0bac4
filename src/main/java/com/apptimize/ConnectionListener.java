/*
 * Each callback forwards to the dispatcher or the error reporter. On a disconnect the sink is
 * cleared before the dispatcher is set inactive.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Takes what the realtime connection delivers to its {@link CommandDispatcher}: once connected the
 * connection becomes the error reporter's sink, each message is handled as a command, and on a
 * disconnect messages wait in the queue again.
 */
class ConnectionListener {
    final CommandDispatcher dispatcher;

    ConnectionListener(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    void onConnected() {
        ErrorReporter.setSink(dispatcher.transport);
    }

    void onMessage(JSONObject message) {
        // The command is handled directly on the thread that delivers the message.
        dispatcher.handleCommand(message, dispatcher.serviceLocator);
    }

    void onDisconnected() {
        ErrorReporter.clearSink();
        dispatcher.setActive(false);
    }
}
