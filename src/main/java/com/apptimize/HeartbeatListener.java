/*
 * One callback with no arguments, called once per beat.
 */
package com.apptimize;

/**
 * Told on each beat of the heartbeat that a connection registers with.
 */
interface HeartbeatListener {
    void onHeartbeat();
}
