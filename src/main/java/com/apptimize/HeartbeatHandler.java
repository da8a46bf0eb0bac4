package com.apptimize;

/**
 * Starts the connection's pending connect on a heartbeat while it is registering.
 */
class HeartbeatHandler implements HeartbeatListener {
    final RealtimeConnection this$0;

    HeartbeatHandler(RealtimeConnection connection) {
        this.this$0 = connection;
    }

    @Override
    public void onHeartbeat() {
        if (this$0.state == ConnectionState.REGISTERING) {
            this$0.subscription.runNow();
        }
    }
}
