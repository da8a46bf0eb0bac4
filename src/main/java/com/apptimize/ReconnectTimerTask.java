package com.apptimize;

import java.util.TimerTask;

/**
 * Fires when the wait before a reconnect attempt is over.
 */
class ReconnectTimerTask extends TimerTask {
    final RealtimeConnection this$0;

    ReconnectTimerTask(RealtimeConnection connection) {
        this.this$0 = connection;
    }

    @Override
    public void run() {
        this$0.onReconnectTimeout();
    }
}
