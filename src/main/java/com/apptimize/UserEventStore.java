/*
 * Fan-out EventSink: onEvent, onTimeChanged and send each forward their arguments unchanged to
 * every listener, in list order.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Keeps the app's event listeners and tells each of them every event that the SDK tracks.
 */
class UserEventStore implements EventSink {
    final ServiceLocator config;
    final List<EventSink> listeners;

    UserEventStore(ServiceLocator config, List<EventSink> listeners) {
        this.config = config;
        this.listeners = listeners;
    }

    @Override
    public void onEvent(String name, Config bucket, Map<String, Object> properties) {
        // Listeners run one after another on the caller's thread, and if one throws the later ones
        // are not called. The list is the one passed in, not a copy.
        for (EventSink listener : listeners) {
            listener.onEvent(name, bucket, properties);
        }
    }

    @Override
    public void onTimeChanged(long until) {
        for (EventSink listener : listeners) {
            listener.onTimeChanged(until);
        }
    }

    @Override
    public void send(String key, String sourceId, Object[] payload) {
        for (EventSink listener : listeners) {
            listener.send(key, sourceId, payload);
        }
    }
}
