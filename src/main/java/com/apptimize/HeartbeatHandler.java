/*
 * Reads the connection's state on each beat; outside the registering state, a beat does nothing.
 */
package com.apptimize;

/**
 * Starts the connection's pending connect on a heartbeat while it is registering.
 */
class HeartbeatHandler implements HeartbeatListener {
    final RealtimeConnection connection;

    HeartbeatHandler(RealtimeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onHeartbeat() {
        if (connection.state == ConnectionState.REGISTERING) {
            connection.subscription.runNow();
        }
    }
}
