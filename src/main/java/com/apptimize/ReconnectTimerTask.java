/*
 * TimerTask that, when run on its timer thread, calls the connection's onReconnectTimeout and
 * keeps no state of its own.
 */
package com.apptimize;

import java.util.TimerTask;

/**
 * Fires when the wait before a reconnect attempt is over.
 */
class ReconnectTimerTask extends TimerTask {
    final RealtimeConnection connection;

    ReconnectTimerTask(RealtimeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.onReconnectTimeout();
    }
}
