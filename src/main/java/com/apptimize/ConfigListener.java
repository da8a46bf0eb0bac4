package com.apptimize;

/**
 * Run by the connection's subscription: opens the underlying web socket.
 */
class ConfigListener implements Runnable {
    final RealtimeConnection this$0;

    ConfigListener(RealtimeConnection connection) {
        this.this$0 = connection;
    }

    @Override
    public void run() {
        this$0.onOpened();
    }
}
