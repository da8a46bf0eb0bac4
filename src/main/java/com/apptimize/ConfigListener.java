package com.apptimize;

/**
 * Run by the connection's subscription: opens the underlying web socket.
 */
class ConfigListener implements Runnable {
    final RealtimeConnection connection;

    ConfigListener(RealtimeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.onOpened();
    }
}
