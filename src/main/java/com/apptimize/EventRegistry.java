/*
 * Takes each event name a tracked view binds, one call per name.
 */
package com.apptimize;

/**
 * Takes the events that tracked views bind.
 */
interface EventRegistry {
    void register(String eventName);
}
