/*
 * A Runnable that opens the given connection's web socket on whatever thread runs it.
 */
package com.apptimize;

/**
 * Run by the connection's subscription: opens the underlying web socket.
 */
class SocketOpenTask implements Runnable {
    final RealtimeConnection connection;

    SocketOpenTask(RealtimeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.openSocket();
    }
}
