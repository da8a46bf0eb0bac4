/*
 * Lists the states a realtime connection moves through, from closed to disconnected.
 */
package com.apptimize;

/**
 * The states of a {@link RealtimeConnection}.
 */
enum ConnectionState {
    CLOSED,
    REGISTERING,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED
}
