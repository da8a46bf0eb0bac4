/*
 * Adds the event type to a binding, so a descriptor carries both the type and the handler name.
 */
package com.apptimize;

/**
 * An event bound to a view, with the kind of moment that fires it.
 */
class EventDescriptor extends EventBinding {
    private final String type;

    EventDescriptor(String type, String handler) {
        super(handler);
        this.type = type;
    }

    String getType() {
        return type;
    }
}
