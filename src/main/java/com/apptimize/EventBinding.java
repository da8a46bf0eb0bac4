/*
 * Keeps the name of the handler an event binding runs; it is set once and read back unchanged.
 */
package com.apptimize;

/**
 * An event that a visual change binds to a view.
 */
class EventBinding {
    private final String handler;

    EventBinding(String handler) {
        this.handler = handler;
    }

    String getHandler() {
        return handler;
    }
}
